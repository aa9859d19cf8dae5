/*
 * Tells the user the account is gone and offers only a sign-out button, whose action comes from
 * the host through setOnSignOutClickListener. Sizing follows a 1920x1080 design. onCreateView
 * rescales the dialog context's display metrics by screen width, and onResume sets the window
 * width from the 1309-wide design and puts focus on the button.
 */
package com.solmevik.daqiantvpro.ui.usercenter

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import listener.SignOutListener
import com.nornelix.base.view.BaseDialogFragment
import com.solmevik.daqiantvpro.databinding.FragmentAccountDeletedDialogBinding
import com.nornelix.base.ext.singleClick
import kotlin.math.roundToInt

class AccountDeletedDialogFragment() : BaseDialogFragment<FragmentAccountDeletedDialogBinding>() {

    /**
     * A plain field, so a recreated fragment has no listener until one is set again.
     */
    private var signOutListener: SignOutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val dpi = DisplayMetrics.DENSITY_DEFAULT
        val realW = 1920f
        val width = requireActivity().resources.displayMetrics.widthPixels
        // E.g. a 1280-pixel-wide screen gives scale 0.667, density 0.667 and densityDpi round(160
        // × 0.667) = 107.
        val scale: Float = width.toFloat() / realW

        // The change is applied only when the dialog already exists at this point.
        dialog?.run {
            context?.let {
                it.resources?.displayMetrics?.let { dm ->
                    dm.density = scale

                    dm.scaledDensity = scale
                    dm.densityDpi = (dpi * scale).roundToInt()
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        CanceledOnTouchOutside()
        setBackEnable()

        val metrics = requireActivity().resources.displayMetrics

        val layoutWidth = 1309f
        val scaleW: Float = metrics.widthPixels.toFloat() / 1920f
        val scaleH: Float = metrics.heightPixels.toFloat() / 1080f
        // The smaller ratio keeps the dialog within the screen: 1920x1200 gives min(1.0, 1.11) =
        // 1.0, so the width is 1309 px, and 3840x2160 gives 2618 px.
        val scale = minOf(scaleW, scaleH)



        dialog?.window?.setLayout(
            (layoutWidth * scale).roundToInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )


        // Key navigation starts on the only action.
        binding.btnSignOut.requestFocus()
    }

    override fun initData() {
        super.initData()
        // The listener runs before dismiss; with none set, the click only closes the dialog.
        binding.btnSignOut.singleClick {
            signOutListener?.signOut()
            dismiss()
        }

    }

    fun setOnSignOutClickListener(listener: SignOutListener) {
        signOutListener = listener
    }

}
