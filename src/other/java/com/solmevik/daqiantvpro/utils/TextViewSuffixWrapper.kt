/*
 * Shows a TextView's text limited to targetLineCount lines, with formatted suffixes, and can
 * animate each change with a Transition on parentLayout. toggle, expand and collapse route to
 * expandText or collapseText. These pass originalText, the suffixes and suffixFormatter to
 * ellipsizeWithSuffix or collapseTextView. Ranges recorded by the add*Span methods feed
 * suffixFormatter. The suffixed text is cached together with the layout it was built against, and
 * setting originalText or any suffix property clears that cache.
 */
package com.solmevik.daqiantvpro.utils

import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.solmevik.daqiantvpro.R
import span.TagConfig
import span.TagSpan

class TextViewSuffixWrapper(val textView: TextView) {

    /**
     * Holds a character range plus an optional resolved color int and drawable id; suffixFormatter
     * reads only the range.
     */
    data class SuffixColor(
        val fromIndex: Int, val toIndex: Int, val color: Int?,
        val icon: Int?
    )

    private val primaryColors: MutableList<SuffixColor> by lazy {
        mutableListOf()
    }

    private val secondaryColors: MutableList<SuffixColor> by lazy {
        mutableListOf()
    }

    /**
     * The color is resolved against the view's theme when this is called. primaryColor picks which
     * list receives the record.
     */
    fun addColorSpan(primaryColor: Boolean, from: Int, to: Int, @ColorRes color: Int) {
        val value =
            ResourcesCompat.getColor(textView.resources, color, textView.context.theme)
        (if (primaryColor) primaryColors else secondaryColors).add(
            SuffixColor(
                from,
                to,
                value, null
            )
        )
    }

    fun addIconSpan(
        primaryColor: Boolean,
        from: Int,
        to: Int,
        @ColorRes color: Int,
        @DrawableRes icon: Int
    ) {
        val value =
            ResourcesCompat.getColor(textView.resources, color, textView.context.theme)
        (if (primaryColor) primaryColors else secondaryColors).add(
            SuffixColor(
                from,
                to,
                value,
                icon
            )
        )
    }

    fun addClickSpan(primaryColor: Boolean, from: Int, to: Int, listener: View.OnClickListener) {
        (if (primaryColor) primaryColors else secondaryColors).add(
            SuffixColor(
                fromIndex = from,
                toIndex = to,
                null,
                null
            )
        )
    }

    /**
     * Holds the last text produced by ellipsizeWithSuffix and the layout it was built with.
     * expandText reuses them only while reuseCache is set and the view still has that same layout.
     */
    private var cachedText: CharSequence? = null
    private var cachedLayout: Layout? = null

    var expandSuffix: CharSequence? = null
        set(value) {
            cachedText = null
            field = value
        }
    var suffix: CharSequence? = null
        set(value) {
            cachedText = null
            field = value
        }
    var suffixMarker: String? = null
        set(value) {
            cachedText = null
            field = value
        }

    var reuseCache = false

    var checkMaxLines = true
    /**
     * This is the line limit used when expanding. While checkMaxLines is true, textView.maxLines
     * must be at least this value.
     */
    var targetLineCount = 2
    var defaultTransition: Transition? = AutoTransition()

    var originalText: CharSequence = textView.text
        set(value) {
            cachedText = null
            field = value
        }

    var expanded = false
        private set
    /**
     * Captured at construction, so textView must already have a ViewGroup parent or the cast
     * throws.
     */
    var parentLayout: ViewGroup = textView.parent as ViewGroup

    init {
        // layoutParams is read here, so it must already be set; the width must be match_parent or
        // a fixed size.
        if (textView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            throw RuntimeException("textView's width can't be wrap_content. Only support match_parent or specified size")
        }
    }

    @JvmOverloads
    fun toggle(animate: Boolean = true) {
        if (expanded) collapse(animate) else expand(animate)
    }

    @JvmOverloads
    fun expand(animate: Boolean = true) {
        expandText(if (animate) defaultTransition else null)
    }

    @JvmOverloads
    fun collapse(animate: Boolean = true) {
        collapseText(if (animate) defaultTransition else null)
    }

    private fun expandText(transition: Transition?) {
        if (checkMaxLines && textView.maxLines < targetLineCount) {
            throw IllegalArgumentException("textView.maxLines(${textView.maxLines}) < targetLineCount($targetLineCount)")
        }
        expanded = true
        if (expandSuffix == null) {
            applyTextState(transition)
        } else {
            // On a cache hit the text is not measured again. If the cached text equals
            // originalText, the view is left as it is.
            if (reuseCache && cachedText != null && cachedLayout == textView.layout) {
                if (cachedText == originalText) {
                    return
                }
                if (transition != null) {
                    expandTextView(textView, cachedText!!, transition, parentLayout)
                } else {
                    textView.maxLines = targetLineCount
                    textView.ellipsize = TextUtils.TruncateAt.END
                    textView.text = cachedText
                }
            } else {
                // The first callback stores its text with the current layout for later cache hits;
                // the second applies applyTextState.
                ellipsizeWithSuffix(
                    textView,
                    originalText,
                    expandSuffix!!,
                    targetLineCount,
                    transition,
                    parentLayout,
                    {
                        cachedText = it
                        cachedLayout = textView.layout
                    },
                    {
                        applyTextState(transition)
                    },
                    suffixFormatter
                )
            }
        }
    }

    private fun collapseText(transition: Transition?) {
        expanded = false
        collapseTextView(
            textView,
            originalText,
            transition,
            parentLayout,
            suffix,
            suffixFormatter
        )
    }

    private fun applyTextState(transition: Transition?) {
        textView.maxLines = targetLineCount
        textView.ellipsize = TextUtils.TruncateAt.END
        // This local holds the text shown before the swap, not the property of the same name.
        val originalText = textView.text
        textView.text = this.originalText
        transition?.let {
            val tv = textView
            // If the view has no layout yet, the height step is skipped and only the delayed
            // transition begins.
            val layout = tv.layout
            if (layout != null) {
                // For example, a layout height of 80 plus padding of 8 and 8 gives 96 px.
                val expandTarget = layout.height + tv.paddingTop + tv.paddingBottom
                tv.text = originalText
                tv.maxLines = Int.MAX_VALUE
                tv.layoutParams.height = expandTarget
                // Reassigning the same params makes the view request a layout with the new height.
                tv.layoutParams = tv.layoutParams
                transition.addListener(object : TransitionListenerAdapter() {
                    override fun onTransitionEnd(transition: Transition) {
                        // The listener is removed first so that a shared defaultTransition does
                        // not repeat this cleanup on later animations.
                        transition.removeListener(this)
                        // This ends in the same state as the path without a transition:
                        // WRAP_CONTENT height, targetLineCount lines, and originalText.
                        tv.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        tv.layoutParams = tv.layoutParams
                        tv.maxLines = targetLineCount
                        tv.text = this@TextViewSuffixWrapper.originalText
                    }

                    // A cancelled animation restores the same state as one that ends.
                    override fun onTransitionCancel(transition: Transition) = onTransitionEnd(transition)
                })
            }
            TransitionManager.beginDelayedTransition(parentLayout, transition)
        }
    }

    // Puts a tag span showing the suffix over each primary range (shifted by offset)
    private val suffixFormatter =
        { expanded: Boolean, originText: String, suffix: CharSequence, offset: Int ->
            val subText = SpannableStringBuilder(originText)
            primaryColors.forEach {
                // offset shifts caller-relative ranges; for example, fromIndex 3 with offset 10
                // gives start 13. After the shift, start must not exceed end and both must lie
                // within originText, or setSpan throws.
                val start = it.fromIndex + offset
                var end = it.toIndex + offset
                // With a marker, end becomes the index just past its last occurrence. For
                // "abc…more" with "more", end is 8. If the marker is absent, end stays at the
                // shifted range end.
                suffixMarker?.let { marker ->
                    val index = originText.lastIndexOf(marker)
                    if (index >= 0) end = index + marker.length
                }
                subText.setSpan(
                    TagSpan(textView.context, TagConfig().apply {
                        setText(suffix.toString())
                        setTextColor(R.color.color_ff999999)
                        setTextSize(24f)
                        setIcon(R.drawable.ic_un_select_angle)
                        setBackgroundColor(R.color.recommend_item_play_text)
                        setRadius(5f)
                        setLeftPadding(10f)
                        setRightPadding(10f)
                    }),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            subText
        }
}
