/*
 * Draws a thin separator under each RecyclerView row except the last. Each line starts 72dp from
 * the left and runs to the child's right edge, using the base line colour.
 */
package com.iqiyi.pui.account.change

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.psdk.base.util.StringUtils
import org.velreren.android.video.ui.account.R

class AccountDividerDecoration(val context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Computed lazily on first use, so the dp-to-px conversion needs the context only once.
     */
    private val lineStartX: Float by lazy { StringUtils.dpToPxInContext(context, 72f).toFloat() }
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.base_line_CLR)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // The upper bound is childCount - 1, so the bottom row gets no divider. For example, four
        // visible children get three lines.
        for (i in 0 until parent.childCount -1) {
            val child = parent.getChildAt(i)
            // The child's bottom edge, where the line is drawn.
            val top = child.top.toFloat() + child.height
            c.drawLine(lineStartX, top, child.right.toFloat(), top, paint)
        }
    }

}
