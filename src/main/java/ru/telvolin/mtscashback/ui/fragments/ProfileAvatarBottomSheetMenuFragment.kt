/*
 * Bottom sheet that offers camera, gallery and, optionally, delete actions for the profile avatar.
 * newInstance stores the listener in a field and the delete flag in the arguments. onCreate reads
 * the flag back and, when no listener was set, falls back to the parent fragment. Each button
 * reports its ItemMenuTypes value to the listener and then dismisses the sheet.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import ru.telvolin.mtscashback.R

class ProfileAvatarBottomSheetMenuFragment : BottomSheetDialogFragment() {

    private var mListener: OnAvatarMenuListener?=null
    /**
     * Defaults to true, so the delete row shows when the fragment has no arguments at all.
     */
    private var deleteAction = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Bundle.getBoolean returns false for a missing key, so arguments without
            // DELETE_ACTION hide the delete row.
            deleteAction = arguments!!.getBoolean(DELETE_ACTION)
        }
        // An instance recreated by the system reports to the fragment that showed it.
        if (mListener == null) mListener = parentFragment as? OnAvatarMenuListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_avatar_bottom_sheet_dialog_menu, container, false)


        view.findViewById<LinearLayout>(R.id.btnCamera).setOnClickListener {
            // With no listener, a click only dismisses the sheet.
            mListener?.onItemClick(ItemMenuTypes.Camera)
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.btnGallery).setOnClickListener {
            mListener?.onItemClick(ItemMenuTypes.Gallery)
            dismiss()
        }

        if (deleteAction) {
            view.findViewById<LinearLayout>(R.id.btnDelete).setOnClickListener {
                mListener?.onItemClick(ItemMenuTypes.Delete)
                dismiss()
            }
        } else {
            // GONE removes the row from layout, so it takes no space and never gets a click
            // handler.
            view.findViewById<LinearLayout>(R.id.btnDelete).visibility = View.GONE
        }

        return view
    }


    override fun onDetach() {
        // Clearing the listener on detach stops the sheet from keeping a reference to its caller
        // once it leaves its host.
        if (mListener != null) {
            mListener = null
        }
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnAvatarMenuListener {

        fun onItemClick(menuId: ItemMenuTypes)
    }

    companion object {

        private const val DELETE_ACTION = "deleteAction"

        fun newInstance(listener: OnAvatarMenuListener,deleteAction:Boolean): ProfileAvatarBottomSheetMenuFragment {
            val fragment = ProfileAvatarBottomSheetMenuFragment()
            // The listener lives only in this field, not in the arguments, so an instance
            // recreated by the system rebuilds deleteAction and takes its parent fragment as
            // listener in onCreate.
            fragment.mListener = listener
            val args = Bundle()
            args.putBoolean(DELETE_ACTION, deleteAction)
            fragment.arguments = args
            return fragment
        }

        /**
         * These are the values passed to onItemClick, one for each button the sheet can show.
         */
        enum class ItemMenuTypes {
            Camera,
            Gallery,
            Delete
        }
    }
}
