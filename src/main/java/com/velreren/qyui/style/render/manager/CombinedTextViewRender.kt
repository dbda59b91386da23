/*
 * Applies a combined text view's style in up to three layers: the base view style, then the text
 * style, then an optional icon style found by name. Each layer that succeeds leaves its own
 * StyleRenderRecord in the shared recoder's tags, "T" for text and "I" for the icon. Those records
 * let later passes skip a layer whose set is unchanged. The text and icon steps run only when
 * styleRender is the view-level CombinedTextViewRender applier.
 */
package com.velreren.qyui.style.render.manager

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.view.StyleParams
import com.velreren.qyui.style.view.StyleRecordHelper
import com.velreren.qyui.style.view.StyleRenderRecord
import com.velreren.qyui.view.CombinedTextView

class CombinedTextViewRender<V : CombinedTextView>(recoder:StyleRenderRecord) :ViewRender<V>(recoder){

    private var iconEnabled:Boolean = false
    override fun renderStyle(v: V, params: StyleParams) {
        super.renderStyle(v, params)
        // render text.
        if (styleRender is com.velreren.qyui.style.view.CombinedTextViewRender<*>){
            // The "T" record is stored only when applyTextStyle reports that it applied something,
            // so a failed or no-op apply is retried on the next pass.
            if ((styleRender as com.velreren.qyui.style.view.CombinedTextViewRender<in V>).applyTextStyle(v, params)) {
                recoder.setTag("T", StyleRenderRecord().setStyleSet(params.styleSet))
            }
        }

        if(iconEnabled) {
            // The icon set is looked up as the text set's name plus "_icon", so a set named
            // "title" pulls "title_icon". A missing set skips the icon, and theme must be non-null
            // here.
            theme!!.getStyleByName(params.styleSet.name + "_icon")?.let {
                renderIcon(it, params.width, params.height)
            }
        }
    }

    override fun isRenderable(view: V, recoder: StyleRenderRecord, styleSet: StyleSet): Boolean {
        // A pass is skipped only if all three hold: the base record is valid, the text is visible
        // and the "T" record is valid for this set. A missing "T" record counts as not valid.
        return super.isRenderable(view, recoder, styleSet) && view.isTextVisible &&
                ((recoder.getTag("T") as StyleRenderRecord?)?.isCacheValid(styleSet) ?: false)
    }

    fun renderIcon(iconStyleSet:StyleSet,width:Int,height:Int) {
        val iconRecord = recoder.getTag("I") as StyleRenderRecord?
        val iconTypeChanged = view?.isIconViewTypeChanged ?: false

        // The icon is reapplied if no record exists, if the record is stale or if the view reports
        // that its icon view type changed. The flag is cleared first, so the next call does not
        // redo the work.
        if (iconRecord == null || !iconRecord.isCacheValid(iconStyleSet) || iconTypeChanged){
            view?.isIconViewTypeChanged = false
            if (styleRender is com.velreren.qyui.style.view.CombinedTextViewRender<*>) {
                val iconParams = StyleParams(iconStyleSet,width = width,height = height)
                if ((styleRender as com.velreren.qyui.style.view.CombinedTextViewRender<in V>).applyIconStyle(view!!,iconParams)){
                    StyleRecordHelper.bindRecord(view!!,recoder)
                    recoder.setTag("I", StyleRenderRecord().setStyleSet(iconStyleSet))
                }
            }
        }
    }

    companion object
}
