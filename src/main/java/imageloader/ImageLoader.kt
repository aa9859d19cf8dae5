package imageloader

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.Target

/**
 * Loads pictures into image views through Glide: a URL with an optional placeholder (shown while
 * loading and on error), a decode width and rounded corners, or a drawable resource.
 */
object ImageLoader {

    /** [width] > 0 decodes the picture at that width (height in proportion); [radius] > 0 rounds its corners (px). */
    fun loadImage(
        imageView: ImageView,
        context: Context,
        url: String?,
        @DrawableRes placeholder: Int = 0,
        width: Int = 0,
        radius: Int = 0,
    ) {
        var request = Glide.with(context).load(url)
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
        if (width > 0) request = request.override(width, Target.SIZE_ORIGINAL)
        if (radius > 0) request = request.transform(RoundedCorners(radius))
        request.into(imageView)
    }

    fun loadDrawable(imageView: ImageView, context: Context, @DrawableRes res: Int) {
        Glide.with(context).load(res).into(imageView)
    }
}

fun ImageView.loadImage(
    context: Context,
    url: String?,
    @DrawableRes placeholder: Int = 0,
    width: Int = 0,
    radius: Int = 0,
) = ImageLoader.loadImage(this, context, url, placeholder, width, radius)

fun ImageView.loadDrawable(context: Context, @DrawableRes res: Int) = ImageLoader.loadDrawable(this, context, res)
