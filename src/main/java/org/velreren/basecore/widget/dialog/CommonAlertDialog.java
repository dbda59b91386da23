/*
 * Builds and shows a styled alert dialog. A generic Builder collects the title, message, icon, up
 * to three buttons, an option row and window settings. create() then picks one of four layouts,
 * inflates it, fills and colours its views, and wires each click to call its listener and then
 * dismiss. The view goes to a dialog that createDialog supplies, and that dialog finds the same
 * ids again in onCreate through bindViews. Two posted Runnables adjust message line spacing and
 * cap content height after the first layout pass. Dark colours come either from app night mode or
 * from the builder's darkMode flag, which briefly switches the shared style name to resolve its
 * colours.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velreren.qyui.style.manager.StyleHolder;
import com.velreren.qyui.style.theme.ThemeStyleStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Field;

import org.velreren.basecore.utils.DebugLog;
import org.velreren.context.theme.ThemeUtils;

/**
 * Dialog whose protected view fields mirror the ids used by the builder layouts; they stay null
 * until bindViews runs in onCreate, so the getters below return null before the dialog has been
 * created.
 */
public class CommonAlertDialog extends Dialog {

    protected ImageView icon;
    protected TextView titleView;
    protected TextView messageView;
    protected Button confirmButton;
    protected Button cancelButton;
    protected Button neutralButton;
    protected View divider;
    protected View singleLine;
    protected View secondLine;
    protected ImageView closeImage;
    protected CheckBox optionCheckbox;
    protected TextView optionButton;
    protected ImageView optionArrow;
    protected View optionLayout;
    
    protected Context mContext;
    
    /**
     * Copied from the builder in create() before the content view is set.
     */
    protected boolean darkMode = false;

    /**
     * The builder passes R.style.standard_dialog_style as theme; the context is kept for
     * subclasses.
     */
    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    private static int level1Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_level1_CLR);
    }
    
    /**
     * Returns the same colour as level1Color; create() compares each button colour against it and
     * leaves the laid-out text colour alone when they match.
     */
    private static int defaultColor(Context context) {
        return ContextCompat.getColor(context, R.color.base_level1_CLR);
    }
    
    private static int level2Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_level2_CLR);
    }
    
    private static int level3Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_level3_CLR);
    }
    
    private static int green2Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_green2_CLR);
    }
    
    private static int goldenTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.vip_golden_text3_CLR);
    }
    
    /**
     * findViewById returns null for ids the inflated layout lacks, such as close_img in layouts
     * without a close icon, so any of these fields may be null.
     */
    protected void bindViews() {
        icon = findViewById(R.id.icon_img);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        neutralButton = findViewById(R.id.neutral_btn);
        divider = findViewById(R.id.divider);
        singleLine = findViewById(R.id.single_line);
        secondLine = findViewById(R.id.second_line);
        closeImage = findViewById(R.id.close_img);
        optionCheckbox = findViewById(R.id.option_checkbox);
        optionButton = findViewById(R.id.option_btn);
        optionArrow = findViewById(R.id.option_arrow);
        optionLayout = findViewById(R.id.option_ll);
    }
    
    public ImageView getIcon() {
        return icon;
    }
    
    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first created or shown, after Builder.create has
        // already called setContentView, so the ids resolve against the builder's inflated layout.
        bindViews();
    }
    
    public Button getCancelButton() {
        return cancelButton;
    }
    
    public Button getNeutralButton() {
        return neutralButton;
    }
    
    public Button getConfirmButton() {
        return confirmButton;
    }

    /**
     * Sets both the window title and the visible title view; before onCreate titleView is null and
     * only the window title changes.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

	/**
	 * V is the concrete builder type so chained setters return the subclass, and T is the dialog
	 * type that createDialog produces; both casts are unchecked.
	 */
	public static class Builder<T extends CommonAlertDialog, V extends Builder<T, V>> {
    	/**
    	 * Style keys resolved through StyleHolder only in applyDarkTheme.
    	 */
    	private String titleColorKey = "$base_level1_CLR";
    	private String messageColorKey = "$base_level2_CLR";
    	private String lineColorKey = "$base_line_CLR";
    	
      private Activity mContext;
      private Drawable icon;
      private CharSequence message;
      private CharSequence title;
      private CharSequence positiveText;
      private CharSequence negativeText;
      private CharSequence neutralText;
      private CharSequence optionText;
      private DialogInterface.OnClickListener positiveListener;
      private DialogInterface.OnClickListener negativeListener2;
      private DialogInterface.OnClickListener neutralListener;
      private DialogInterface.OnDismissListener dismissListener;
      private DialogInterface.OnCancelListener cancelListener;
      private View.OnClickListener closeListener;
      private View.OnClickListener optionClickListenerUnused;
      private CompoundButton.OnCheckedChangeListener optionClickListener;
      /**
       * A value of 1 selects the vertical layouts; any other value selects the horizontal ones.
       */
      private int layoutStyle = 0;
      private boolean emojiStyle = false;
      private boolean autoClose = false;
      private View customView;
      private ViewGroup.LayoutParams contentParams = null;
      private int messageGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
      private boolean withClose = false;
      private boolean cancelable = true;
      private boolean canceledOnTouchOutside = false;
      private Drawable optionIcon;
      /**
       * When false, button and close clicks still call their listeners but leave the dialog open.
       */
      private boolean safeDismiss = true;
      private boolean optionArrowVisible = true;
      private boolean optionCheckboxVisible = true;
      private Typeface optionTypeface = null;
      private Typeface positiveTypeface = null;
      private Typeface negativeTypeface = null;
      private Typeface neutralTypeface = null;
      /**
       * Dim amount and gravity are written to the dialog window in create().
       */
      private float dimAmount = 0.6f;
      private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
      private int topMargin;
      /**
       * All four colours start at base_level1_CLR in the constructor. Button colours equal to the
       * default keep the layout's colour, and accentColor drives the option row's level and tint
       * choices.
       */
      private int accentColor;
      private int positiveColor;
      private int negativeColor;
      private int neutralColor;
      private View contentView;
      private int layoutResId;
      
      protected boolean darkMode = false;

      public Builder(Activity context) {
    	  this(context, 0);
      }
      
      public Builder(Activity context, int layoutStyle) {
    		this(context, layoutStyle, false);
      }

      /**
       * topMargin is converted once from 25dp, for example to 50 px at density 2.0; it is used
       * only by the emoji layouts.
       */
      public Builder(Activity context, int layoutStyle, boolean emojiStyle) {
        this.mContext = context;
        this.layoutStyle = layoutStyle;
        this.emojiStyle = emojiStyle;
        this.topMargin = dpToPx(this.mContext, 25f);
    		this.accentColor = ContextCompat.getColor(this.mContext, R.color.base_level1_CLR);
    		this.positiveColor = ContextCompat.getColor(this.mContext, R.color.base_level1_CLR);
    		this.negativeColor = ContextCompat.getColor(this.mContext, R.color.base_level1_CLR);
    		this.neutralColor = ContextCompat.getColor(this.mContext, R.color.base_level1_CLR);
      }

      /**
       * Null or empty text hides the cancel button and secondLine in bindButtons; a null listener
       * still lets a click dismiss the dialog.
       */
      public V setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener2 = listener;
        return (V)this;
      }

      /**
       * The resource overloads resolve text immediately through getText, so the string is fixed
       * when the setter is called, not when the dialog is shown.
       */
      public V setNegativeButton(int text_resource_id, DialogInterface.OnClickListener listener) {
        return setNegativeButton(this.mContext.getText(text_resource_id), listener);
      }

      public V setNeutralButton(int text_resource_id, DialogInterface.OnClickListener listener) {
        return setNeutralButton(this.mContext.getText(text_resource_id), listener);
      }

      public V setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
        return (V)this;
      }
      
      
      /**
       * Attached to the dialog in create() only when non-null.
       */
      public V setDismissListener(DialogInterface.OnDismissListener listener) {
    	this.dismissListener = listener;
        return (V)this;
      }

      public V setPositiveButton(int text_resource_id, DialogInterface.OnClickListener listener) {
        return setPositiveButton(this.mContext.getText(text_resource_id), listener);
      }

      public V setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return (V)this;
      }

      public V setTitle(int title_resource_id) {
        this.title = this.mContext.getText(title_resource_id);
        return (V)this;
      }

      public V setTitle(CharSequence title) {
        this.title = title;
        return (V)this;
      }

      /**
       * A BadTokenException from show(), for example when the activity window is gone, is logged
       * and the unshown dialog is still returned.
       */
      public T show() {
        T dialog = create();
        try {
          dialog.show();
		} catch (WindowManager.BadTokenException exception) {
			DebugLog.e("GeneralAlertDialog", exception);
		}
        return dialog;
      }


      /**
       * Steps run in order: choose and inflate the layout, configure the window, fill the icon,
       * title, buttons, option row and content, apply theme colours, copy the flags, and finally
       * set the content view.
       */
      public T create() {
          LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // createDialog must be overridden by a subclass builder, because the base version throws
          // instead of returning a dialog.
          T dialog = (T)createDialog(this.mContext, R.style.standard_dialog_style);
    	  
    	  // Emoji plus vertical uses the close variant when withClose is set, emoji alone uses
    	  // stand_emo_dialog, and otherwise the noti layouts are chosen by isVerticalStyle.
    	  if ( isEmojiStyle() ){
    		  if ( isVerticalStyle() ){
                  layoutResId = (this.withClose ? R.layout.stand_emo_dialog_vertical_close : R.layout.stand_emo_dialog_vertical);
    		  }else{
                  layoutResId = R.layout.stand_emo_dialog;
    		  }
    	  }else{
    		  if ( isVerticalStyle() ){
                  layoutResId = R.layout.stand_noti_dialog_vertical;
    		  }else{
                  layoutResId = R.layout.stand_noti_dialog;
    		  }   		  
    	  }
          // Inflated with a null root, so the root's XML layout params are not applied until
          // setContentView attaches it.
          contentView = inflater.inflate(layoutResId, null);

		  Window window = dialog.getWindow();
		if (window != null) {
			window.setDimAmount(dimAmount);
			window.setGravity(gravity);
		}
          
          ImageView iconView = (ImageView)contentView.findViewById(R.id.icon_img);
          TextView titleView = (TextView)contentView.findViewById(R.id.title);
          TextView messageView = (TextView)contentView.findViewById(R.id.message);
          LinearLayout optionLayout = (LinearLayout)contentView.findViewById(R.id.option_ll);
          Button confirmButton = (Button)contentView.findViewById(R.id.confirm_btn);
          Button cancelButton = (Button)contentView.findViewById(R.id.cancel_btn);
          Button neutralButton = (Button)contentView.findViewById(R.id.neutral_btn);
          LinearLayout llContent = (LinearLayout)contentView.findViewById(R.id.ll_content);
          ImageView closeImage = contentView.findViewById(R.id.close_img);
          View divider = contentView.findViewById(R.id.divider);
          View singleLine = contentView.findViewById(R.id.single_line);
          View secondLine = contentView.findViewById(R.id.second_line);
          View layout = contentView.findViewById(R.id.layout);
          // These casts assume the title and content container sit in a LinearLayout; their
          // weights are adjusted below when one of them is hidden.
          LinearLayout.LayoutParams titleViewLayout = (LinearLayout.LayoutParams)titleView.getLayoutParams();
          LinearLayout.LayoutParams contentViewLayout = (LinearLayout.LayoutParams)llContent.getLayoutParams();

          // Emoji layouts always show the icon view, keeping the layout's own image when no icon
          // was set.
          iconView.setVisibility((isEmojiStyle() || this.icon != null) ? View.VISIBLE : View.GONE);

          if (this.icon != null) {
        	  iconView.setImageDrawable(this.icon);
        	  // Scales the icon height to keep the bitmap's aspect ratio against the laid-out
        	  // width. For example, a width of 300 and a 120x60 bitmap give 300*60/120 = 150 with
        	  // integer division.
        	  if ( isEmojiStyle() && (this.icon instanceof BitmapDrawable ) && (((BitmapDrawable)this.icon).getBitmap() !=null ) ) {
        		  Bitmap bitmap = ((BitmapDrawable)this.icon).getBitmap();
        		  ViewGroup.LayoutParams iconViewLayoutParams = iconView.getLayoutParams();
        		  iconViewLayoutParams.height = iconViewLayoutParams.width * bitmap.getHeight() / bitmap.getWidth();  
        		  iconView.setLayoutParams(iconViewLayoutParams);
        	  }
          }

          // Only emoji layouts receive the 25dp top margin on the root layout.
          if ( isEmojiStyle() ){
        	  LinearLayout hp_layout = (LinearLayout)contentView.findViewById(R.id.layout);
    		  ViewGroup.LayoutParams params = hp_layout.getLayoutParams();
    		  if ( params instanceof ViewGroup.MarginLayoutParams ){
    			  ((ViewGroup.MarginLayoutParams)params).topMargin = topMargin;
    			  hp_layout.setLayoutParams(params);
    		  }
          }

          // An empty title is hidden and the content container gets weight 1 to take its space.
          if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
          } else {
            titleView.setVisibility(View.GONE);
            contentViewLayout.weight = 1.0f;
          }

          if (positiveTypeface != null) {
        	  confirmButton.setTypeface(positiveTypeface);
          }
          if (negativeTypeface != null) {
        	  cancelButton.setTypeface(negativeTypeface);
          }
          if (neutralTypeface != null) {
        	  neutralButton.setTypeface(neutralTypeface);
          }
          
          // Example: a colour still equal to base_level1_CLR skips setTextColor, so only changed
          // colours override the layout.
          if (positiveColor != defaultColor(mContext)) {
	          confirmButton.setTextColor(positiveColor);
          }
          
          if (negativeColor != defaultColor(mContext)) {
        	  cancelButton.setTextColor(negativeColor);
          }
          if (neutralColor != defaultColor(mContext)) {
        	  neutralButton.setTextColor(neutralColor);
          }

          // The close click runs closeListener, then dismissSafely, then reports the click to the
          // analytics helper.
          if (closeImage != null) {
              closeImage.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
                  public void onClick(View param) {
                      if (closeListener != null) {
                          closeListener.onClick(param);
                      }
                      dismissSafely(dialog);
                      SensorsDataAutoTrackHelper.trackViewOnClick(param);
                  }
              });
          }
          
          // 设置 option 的时候，在 option 部分加点击事件
          if (optionLayout != null) {
        	  // The option row stays hidden unless optionText is non-empty; see bindOptionView.
        	  bindOptionView(optionLayout);
          }
          
          // The neutral button appears only when positive, negative and neutral texts are all
          // non-empty; otherwise it is hidden together with singleLine, even if neutral text was
          // set.
          if (hasAllButtons()) {
        	  neutralButton.setText(this.neutralText);
        	  neutralButton.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
                      public void onClick(View param) {
                          if (neutralListener != null) {
                        	  neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                          }
                          dismissSafely(dialog);
						  SensorsDataAutoTrackHelper.trackViewOnClick(param);
                      }
                  });
          } else {
        	  neutralButton.setVisibility(View.GONE);
        	  singleLine.setVisibility(View.GONE);
          }
          
          // Positive and negative buttons are filled and wired after the neutral one, sharing the
          // same dismiss rule.
          bindButtons(dialog, confirmButton, cancelButton, secondLine);
          

          // A message takes precedence over customView; customView is used only when the message
          // is empty, and with neither the content area is hidden.
          if (!TextUtils.isEmpty(this.message)) {
            messageView.setText(this.message);
            messageView.setGravity(messageGravity);
            // Starting in the line-space state means the posted run only sets a 1.2 line spacing
            // multiplier, and only when the laid-out message has more than one line.
            TextSizeFitter fitter = new TextSizeFitter(messageView);
            fitter.state = TextSizeFitter.STATE_Reduce_Line_Space;
            messageView.post(fitter);
          } else if (customView != null) {
              // Removes the message view and anything else in the content container before the
              // custom view is added.
              llContent.removeAllViews();
              if (contentParams == null) {
            	  contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              }
              // A child that still has a parent cannot be added to another ViewGroup, so the
              // custom view is first detached, for example when reused from an earlier dialog.
              if (customView.getParent() instanceof ViewGroup) {
            	  ((ViewGroup) customView.getParent()).removeView(customView);
              }
              llContent.addView(customView, contentParams);
          } else {
            // With no content, the title takes weight 1 and fills the space instead.
            llContent.setVisibility(View.GONE);
            titleViewLayout.weight = 1.0f;
          }
          
          // In app night mode the dark background is applied here, and applyDarkTheme then does
          // nothing because it only acts outside night mode.
          if (layout != null && ThemeUtils.isAppNightMode(mContext)) {
        	  layout.setBackgroundResource(R.drawable.stand_dialog_bg_dark);
          }
          applyDarkTheme(titleView, messageView, layout, divider, singleLine, secondLine);
          
          // 限制最大高度
          llContent.post(new HeightLimiter(llContent, dpToPx(mContext, 340)));
          
          // Copies the builder flags and listeners to the dialog; null listeners leave the
          // dialog's own defaults in place.
          dialog.darkMode = this.darkMode;
          dialog.setCancelable(this.cancelable);
          dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
          if (this.cancelListener != null) {
        	  dialog.setOnCancelListener(this.cancelListener);
          }
          if (this.dismissListener != null) {
        	  dialog.setOnDismissListener(this.dismissListener);
          }
          
          // Emoji layouts only: adds a 9dp top margin to the message when there is no title.
          if (isEmojiStyle()) {
        	  adjustMessageMargin(title, messageView, message, llContent);
          }
          
          // The content view is set last, so every view is configured before the dialog's onCreate
          // binds its fields to it.
          dialog.setContentView(contentView);
          return dialog;
      }

      /**
       * True only when all three button texts are non-empty.
       */
      private boolean hasAllButtons() {
		return !TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(neutralText);
	}

		/**
		 * Swallows BadTokenException from dismiss, and does nothing at all when safeDismiss is
		 * false.
		 */
		private void dismissSafely(Dialog dialog) {
			if (safeDismiss) {
				try {
					dialog.dismiss();
				} catch (WindowManager.BadTokenException e) {
				}
			}
		}

	protected boolean isEmojiStyle() {
    	return emojiStyle;
	}
	
	protected boolean isVerticalStyle() {
		return layoutStyle == 1;
	}
	
	/**
	 * API 23 and above use the public getter; older versions read the private field by reflection
	 * and return null if that fails, which bindOptionView checks.
	 */
	private Drawable getButtonDrawable(CompoundButton butotn) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return butotn.getButtonDrawable();
		} else {
			try {
				Field field = CompoundButton.class.getDeclaredField("mButtonDrawable");
				field.setAccessible(true);
				return (Drawable)field.get(butotn);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * mutate() gives the wrapped drawable its own state, so the accent tint is not shared with
	 * other users of the same drawable.
	 */
	private Drawable tintDrawable(Drawable drawable) {
		Drawable tint = DrawableCompat.wrap(drawable).mutate();
		DrawableCompat.setTint(tint, accentColor);
		return tint;
	}
	
	/**
	 * Fills the option row and sets the arrow and checkbox drawable levels from accentColor.
	 */
	private void bindOptionView(View optionLayout) {
		final CheckBox optionCheckbox = (CheckBox) optionLayout.findViewById(R.id.option_checkbox);
		final TextView optionText = (TextView) optionLayout.findViewById(R.id.option_btn);
		final ImageView optionArrowImage = (ImageView) optionLayout.findViewById(R.id.option_arrow);
		
        if (!TextUtils.isEmpty(this.optionText)) {
            optionLayout.setVisibility(View.VISIBLE);
            optionText.setText(this.optionText);
            optionLayout.setOnClickListener(optionClickListenerUnused);
            optionText.setTextColor(accentColor);
            if (null != optionTypeface) {
            	optionText.setTypeface(optionTypeface);
            }
            // A custom option icon is always shown and tinted. Otherwise green2 selects level 1,
            // golden selects level 2, and level2 or level1 select level 0. Any other colour
            // selects level 1 and is tinted with the accent.
            if (this.optionIcon != null) {
            	 optionArrowImage.setVisibility(View.VISIBLE);
            	 optionArrowImage.setImageDrawable(tintDrawable(this.optionIcon));
            } else {
            	optionArrowImage.setVisibility(optionArrowVisible ? View.VISIBLE : View.GONE);
            	Drawable drawable = optionArrowImage.getDrawable();
        		if (accentColor == green2Color(mContext)) {
        			drawable.setLevel(1);
        		} else if (accentColor == goldenTextColor(mContext)) {
        			drawable.setLevel(2);
        		} else if (accentColor == level2Color(mContext)) {
            		drawable.setLevel(0);
        		} else if (accentColor == level1Color(mContext)) {
            		drawable.setLevel(0);
        		} else {
            		drawable.setLevel(1);
            		optionArrowImage.setImageDrawable(tintDrawable(drawable));
        		}
            }
            
    		if (optionClickListener != null) {
    			optionCheckbox.setOnCheckedChangeListener(optionClickListener);
    		}
            optionCheckbox.setVisibility(optionCheckboxVisible ? View.VISIBLE : View.GONE);
			// For the checkbox, green2, level2 and level3 select level 1, and golden selects level
			// 2. Every other colour, including the default base_level1 accent, selects level 0 and
			// is tinted with accentColor.
			Drawable checkboxDrawable = getButtonDrawable(optionCheckbox);
			if (checkboxDrawable != null) {
				if (accentColor == green2Color(mContext) || accentColor == level2Color(mContext) || accentColor == level3Color(mContext)) {
					checkboxDrawable.setLevel(1);
				} else if (accentColor == goldenTextColor(mContext)) {
					checkboxDrawable.setLevel(2);
				} else {
					checkboxDrawable.setLevel(0);
					optionCheckbox.setButtonDrawable(tintDrawable(checkboxDrawable));
				}
			}
        } else {
            optionLayout.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Hiding either button also hides secondLine, and click listeners are attached only when a
	 * dialog is passed.
	 */
	private void bindButtons(final CommonAlertDialog dialog, Button confirmButton, Button cancelButton, View secondLine) {
        if (!TextUtils.isEmpty(this.positiveText)) {
        	confirmButton.setText(this.positiveText);
        	if (dialog != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
                    public void onClick(View param) {
                        if (positiveListener != null) {
                        	positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dismissSafely(dialog);
						SensorsDataAutoTrackHelper.trackViewOnClick(param);
                    }
                });
        	}
        } else {
        	confirmButton.setVisibility(View.GONE);
        	secondLine.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(this.negativeText)) {
        	cancelButton.setText(this.negativeText);
        	if (dialog != null) {
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
                    public void onClick(View param) {
                        if (negativeListener2 != null) {
                        	negativeListener2.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dismissSafely(dialog);
						SensorsDataAutoTrackHelper.trackViewOnClick(param);
                    }
                });
        	}
        } else {
        	cancelButton.setVisibility(View.GONE);
        	secondLine.setVisibility(View.GONE);
        }
	}
	
      /**
       * Shown only when no message is set; without contentParams it is added as wrap_content in
       * both directions.
       */
      public V setCustomView(View customView) {
    	  this.customView = customView;
    	  return (V)this;
      }

      /**
       * API 21 and above use Context.getDrawable; older versions fall back to the Resources
       * lookup.
       */
      public V setIcon(int iconId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          this.icon = this.mContext.getDrawable(iconId);
        } else {
          this.icon = this.mContext.getResources().getDrawable(iconId);
        }
        return (V)this;
      }

      public V setMessage(int messageId) {
        this.message = this.mContext.getText(messageId);
        return (V)this;
      }

      public V setMessage(CharSequence message) {
        this.message = message;
        return (V)this;
      }
      
      public V setSafeDismiss(boolean safeDismiss) {
    	  this.safeDismiss = safeDismiss;
    	  return (V)this;
      }
      
      public V setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (V) this;
      }

      public V setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
    	  this.canceledOnTouchOutside = canceledOnTouchOutside;
    	  return (V)this;
      }
      
      /**
       * Package-private hook; create() casts its result to T, so an override must return an
       * instance of the builder's dialog type.
       */
      CommonAlertDialog createDialog(Activity context, int theme) {
		throw new NullPointerException();
      }
      
      /**
       * Edits the message view's params in place before the view is attached, so the 9dp margin is
       * read at first layout; nothing changes when a title is present.
       */
      private void adjustMessageMargin(CharSequence title, TextView messageView, CharSequence message, LinearLayout content) {
    	  if (messageView != null && TextUtils.isEmpty(title)) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
			params.topMargin = com.velreren.baselib.utils.ui.ScreenUtils.dpToPx(messageView.getContext(), 9f);
    	  }
      }
      
      /**
       * Small state machine run after layout. State 1 sets the text to 15dp and re-posts itself in
       * state 2, state 2 sets a 1.2 line spacing multiplier and resets to 0, and state 0 does
       * nothing.
       */
      private static class TextSizeFitter implements Runnable {
    	  static final int STATE_Reduce_Text_Size = 1; 
    	  static final int STATE_Reduce_Line_Space = 2;
    	  int state = 0;
    	  TextView textView;
		  
		TextSizeFitter(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		public void run() {
            // A message that fits on one line (or has not been laid out yet) is left unchanged.
            int lines = this.textView.getLineCount();
            if (lines <= 1) {
            	return;
            }
			if (state == STATE_Reduce_Text_Size) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				state = STATE_Reduce_Line_Space;
				textView.post(this);
				return;
        	}
			
			if (state == STATE_Reduce_Line_Space) {
				textView.setLineSpacing(0f, 1.2f);
				state = 0;
				return;
			}
		}
    	  
      }
      
      /**
       * Posted so it runs after measurement. With 340dp at density 3.0 the cap is 1020 px: content
       * 1200 px high is fixed to 1020, while 900 px keeps its wrap height.
       */
      private static class HeightLimiter implements Runnable {
    	  private View view;
    	  private int maxHeight;
    	  
    	  public HeightLimiter(View view, int maxHeight) {
			super();
			this.view = view;
			this.maxHeight = maxHeight;
    	  }
    	  
    	  @Override
    	  public void run() {
    		  if (view.getHeight() > maxHeight) {
				  ViewGroup.LayoutParams params = view.getLayoutParams();
    			  params.height = maxHeight;
    			  view.setLayoutParams(params);
    		  }
    	  }
      }
      
      /**
       * Acts only when the builder's darkMode is set and the app is not in night mode. It saves
       * the shared style name, switches to the default theme to resolve the three colour keys, and
       * then restores the saved name.
       */
      private void applyDarkTheme(
    		  TextView title, TextView message,
    		  View contentView,
    		  View divider, View singleLine, View secondLine) {
              if (darkMode && !ThemeUtils.isAppNightMode(mContext)) {
             	 if (contentView != null) {
             	    contentView.setBackgroundResource(R.drawable.stand_dialog_bg_dark);
             	 }
  	             String style = StyleHolder.getStyleName(mContext);
            	 StyleHolder.setStyleName(mContext, ThemeStyleStore.defaultTheme);
                 if (title != null) {
                	 title.setTextColor(StyleHolder.getColor(mContext, titleColorKey));
                 }
                 if (message != null) {
                	 message.setTextColor(StyleHolder.getColor(mContext, messageColorKey));
                 }
                 if (divider != null) {
                	 divider.setBackgroundColor(StyleHolder.getColor(mContext, lineColorKey));
                 }
                 if (singleLine != null) {
                	 singleLine.setBackgroundColor(StyleHolder.getColor(mContext, lineColorKey));
                 }
                 if (secondLine != null) {
                	 secondLine.setBackgroundColor(StyleHolder.getColor(mContext, lineColorKey));
                 }
            	 StyleHolder.setStyleName(mContext, style);
              }
              
      }
      
      /**
       * Rounds to the nearest pixel: 25dp at density 1.5 gives 37.5 + 0.5 = 38.
       */
      private int dpToPx(Context context, float dp) {
  		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
      }
    }
    


}
