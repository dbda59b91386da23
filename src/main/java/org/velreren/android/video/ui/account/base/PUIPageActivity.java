/*
 * Hosts a page controller that switches numbered pages inside this activity. onCreate creates the
 * controller through createPresenter, registers this activity as its listener and then calls the
 * initPresenterViews hook. Navigation, key presses and activity results are forwarded to the
 * controller, and an Object set just before a page change carries data to the next page. In page
 * mode 2 the controller's state is saved and restored with the instance state; in other modes a
 * re-created activity clears the back stack instead.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.iqiyi.pui.base.BasePageController;
import com.iqiyi.pui.base.FragmentPageController;
import com.iqiyi.pui.base.PPage;
import com.iqiyi.pui.base.PUIPage;
import com.iqiyi.psdk.base.login.UserSession;

public class PUIPageActivity extends AccountBaseActivity implements BasePageController.PageChangeListener {
	/**
	 * Null before onCreate and after onDestroy; most methods do nothing while it is null.
	 */
	private BasePageController presenter = null;
	/**
	 * Shared slot the next page reads through getPageData. It is overwritten by showPageWithData
	 * and jumpToPage, and showPage does not clear it.
	 */
	private Object pageData = null;
	protected final int defaultPageMode = 1;
	protected final int alternatePageMode = 2;

	/**
	 * 子类在该页面的初始化等函数实现（内部是初始化页面上的控件）
	 */
	public void initPresenterViews() {
	}

	/**
	 * 返回页面模式，返回2时保存并恢复presenter的状态
	 */
	protected int getPageMode() {
		return defaultPageMode;
	}

	/**
	 * 将presenter中的指定节点移除
	 */
	public void popPage() {
		if (presenter != null) {
			presenter.clearBackStack();
		}
	}

	public int getCurrentPageId() {
		if (presenter != null) {
			return presenter.currentPageId();
		}

		return 0;
	}

	/**
	 * Simulates a back press: if the controller does not consume it, the activity finishes. With
	 * no controller, nothing happens.
	 */
	public void handleBackKey() {

		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		if (presenter != null) {
			if (!presenter.handleKeyEvent(KeyEvent.KEYCODE_BACK, event)) {
				finish();
			}
		}
	}

	public PUIPage getCurrentPage() {
		if (presenter != null) {
			PPage page = presenter.findPageById(getCurrentPageId());
			if (page instanceof PUIPage) {
				return (PUIPage) page;
			}
		}
		return null;
	}

	public Object getPageData() {
		return pageData;
	}

	public void setPageData(Object pageData) {
		this.pageData = pageData;
	}

	/**
	 * 子类返回自己实现的presenter对象用来实现分页导航
	 */
	protected BasePageController createPresenter() {
		return FragmentPageController.newInstance(this);
	}

	protected void attachToGroup(ViewGroup group) {
		if (presenter != null) {
			presenter.setContainer(group);
		}
	}

	/**
	 * Resets the session's agreed flag before each page change made through this method;
	 * showPageWithData does not reset it.
	 */
	public void showPage(int page) {
		if (presenter != null) {
			UserSession.getInstance().setAgreed(false);
			presenter.showPage(page);
		}
	}

	public void showPageWithData(int page, Object data) {
		if (presenter != null) {
			setPageData(data);
			presenter.showPage(page);
		}
	}

	public void registerPage(int type, Class<? extends PPage> page) {
		if (presenter != null) {
			presenter.registerPage(type, page);
		}
	}

	public void jumpToPage(int page, Object data) {
		jumpToPageWithData(page, false, data);
	}

	/**
	 * Pops back to the given page instead of pushing a new one.
	 */
	public void jumpToPageWithData(int page, boolean isAnim, Object data) {
		if (presenter != null) {
			setPageData(data);
			presenter.popToPage(page, isAnim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller sees the result before the base class forwards it to the login delegate.
		presenter.dispatchActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * super.onCreate applies the theme and account objects first. The controller must exist before
	 * initPresenterViews runs, and saved state is restored only after that.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		presenter.setListener(this);
		initPresenterViews();
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	/**
	 * Page registrations are cleared before the platform teardown, and the controller is dropped
	 * afterwards.
	 */
	protected void onDestroy() {
		presenter.clearPageRegistry();
		super.onDestroy();
		presenter = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (presenter != null) {
			// Keys the controller consumes never reach the platform handler.
			return presenter.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (isSecondaryMode()) {
			if (null != presenter) {
				presenter.saveState(outState);
			}
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * Mode 2 restores the saved controller state; any other mode clears the back stack instead.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (getPageMode() == alternatePageMode) {
			restorePresenterState(savedInstanceState);
		} else {
			popPage();
		}
	}

	private boolean isSecondaryMode() {
		return getPageMode() == alternatePageMode;
	}

	public void restorePresenterState(Bundle savedInstanceState) {
		if (null != presenter) {
			presenter.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onPageChanged(int pageId) {

	}
}
