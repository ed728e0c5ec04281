/*
 * Shows and edits the signed-in member's profile: avatar, phone number, name, gender, birth date
 * and email, each field with a label for the cashback it earns. onViewCreated loads the phone
 * number and member profile from dataRepository, fills the fields and wires per-field listeners,
 * several of them helper classes that receive this fragment and call back into its internal
 * methods. Only the email field is saved here directly, through saveEmail and setMemberField.
 * Avatar changes go through a bottom-sheet menu, permission checks and activity results. A layout
 * listener registered in onResume and removed in onPause hides the host's bottom navigation while
 * the soft keyboard is open.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Locale

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.ImagePickerUtil
import ru.telvolin.mtscashback.common.PermissionUtils
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.System
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberField
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberFieldTypes
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.ui.controls.TextWatcherEmpty
import ru.telvolin.mtscashback.ui.fragments.ProfileAvatarBottomSheetMenuFragment.Companion.ItemMenuTypes

/**
 * Fragment for the profile edit screen; also receives avatar menu choices from
 * ProfileAvatarBottomSheetMenuFragment through onItemClick.
 */
class ProfileEditFragment : BaseMvpFragment(),
        ProfileAvatarBottomSheetMenuFragment.OnAvatarMenuListener {
    /**
     * Log tag built from the runtime class name.
     */
    val TAG: String = javaClass.simpleName

    private var mListener: OnProfileEditListener? = null
    private val delay: Long = 500
    /**
     * Last keyboard state seen by the global layout listener; it starts false, so the first layout
     * with the keyboard open counts as a change.
     */
    private var mKeyboardVisible: Boolean = false;

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult.
     */
    private val REQUEST_IMAGE_CAPTURE = 1
    private val REQUEST_GALLERY_CAPTURE = 2

    /**
     * Callback contract the host activity must implement; onAttach rejects any other host.
     */
    interface OnProfileEditListener : BaseFragmentListener



    public companion object {
        /**
         * Builds the fragment with a "screenType" argument holding Screens.PROFILE_EDIT as a
         * string.
         */
        fun newInstance(): ProfileEditFragment {
            val fragment = ProfileEditFragment()
            val bundle = Bundle()
            bundle.putString("screenType", Screens.PROFILE_EDIT.toString())
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the layout and opts into the options menu, so onCreateOptionsMenu adds the logout
     * and exit items.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_profile_edit, container, false)

        setHasOptionsMenu(true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Async get and set phone number
        compositeDisposible.add(dataRepository.getUserProfile(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The lambda's view is the non-null parameter of onViewCreated, so the safe
                    // call always reaches the phone TextView.
                    view?.findViewById<TextView>(R.id.profilePhoneNumber)?.text = it.phoneNumber
                }) {
                    navigateToSorryPage(it)
                })

        // The setup helpers read Fragment.view, which is already set when onViewCreated runs, so
        // they must stay here and not move into onCreateView.
        setAvatarBtn()
        setDefaultAvatar()
        setTryAgain()
        refreshMemberData()

        setProfileNameListeners()
        setGenderFieldListeners()
        setBirthDataFieldListeners()
        setEmailFieldListeners()

    }


    /**
     * Loads the member profile with a full-screen spinner: fields and error panel are hidden
     * first, onNext fills the fields, and the progress bar is cleared by completion or by the
     * error path.
     */
    private fun refreshMemberData() {
        setProgressBarState(true)

        compositeDisposible.add(dataRepository.getMemberProfile(false)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({
                    setProfileFields(it)
                }, {
                    // On failure the error container is shown before the spinner is hidden;
                    // setProgressBarState(false) touches only the progress bar, so the error panel
                    // and its retry button stay visible.
                    navigateToSorryPage(it)
                    showErrorContainer(true)
                    setProgressBarState(false)
                }, {
                    setProgressBarState(false)
                }))
    }

    /**
     * Builds a confirmation dialog whose message is the title, a newline and the body text; both
     * buttons share one ExitProgrammDialogClickListener bound to this fragment.
     */
    private fun exitProgrammAction(){
        val dialogClickListener = ExitProgrammDialogClickListener(this)

        var title: String = getString(R.string.exit_area_title)
        var text: String = String.format("%s\n%s", title, getString(R.string.exit_area_text))
        val message: SpannableString = SpannableString(text)
        // Only the title part is bold: for a 10-character title the span covers indexes 0 to 10,
        // leaving the newline and body plain.
        message.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        AlertDialog.Builder(context!!).setMessage(message)
                .setPositiveButton(getString(R.string.exit_area_btn_exit_text), dialogClickListener)
                .setNegativeButton(getString(R.string.exit_area_btn_close_text), dialogClickListener).show()
    }


    /**
     * Both the photo view and the empty-avatar placeholder open the same menu, so the menu is
     * reachable whichever of the two is visible.
     */
    private fun setAvatarBtn() {
        view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.setOnClickListener {
            showAvatarModalMenu()
        }

        view?.findViewById<AppCompatImageView>(R.id.profileAvatarIconEmpty)?.setOnClickListener {
            showAvatarModalMenu()
        }
    }


    /**
     * The retry button reruns the whole profile load, which hides the error panel again through
     * setProgressBarState(true).
     */
    private fun setTryAgain() {
        view?.findViewById<Button>(R.id.btnTryAgain)?.setOnClickListener {
            refreshMemberData()
        }
    }


    /**
     * Makes the field containers visible even for a null profile; with null they stay on screen
     * without new values.
     */
    private fun setProfileFields(profile: MemberProfile?) {
        stateProfileFields(true)

        if (profile !== null) {
            setProfileNameField(profile)
            setGenderField(profile)
            setBirthdateFiled(profile)
            setEmailFiled(profile)
        }
    }


    /**
     * Hides the profile description once the stored profile reports itself as full; when no
     * profile is stored, the visibility is left unchanged.
     */
    private fun checkFullTitleState() {
        if (dataRepository.memberProfile !== null) {
            if (dataRepository.memberProfile!!.isFullProfile) {
                view?.findViewById<TextView>(R.id.profileDesc)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.profileDesc)?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Fills the name only when a value exists, so an empty name keeps whatever text is already in
     * the field.
     */
    private fun setProfileNameField(profile: MemberProfile) {
        if (profile.name.value !== null) {
            view?.findViewById<AppCompatEditText>(R.id.editProfileName)?.setText(profile.name.value!!)
        }

        view?.findViewById<TextView>(R.id.profileNameCashbackTitle)?.also{
            setCashbackTitleStatus(it, profile.name)
        }

    }


    /**
     * Shows the display name from getGenderName rather than the raw stored value; requires an
     * attached context.
     */
    private fun setGenderField(profile: MemberProfile) {
        view?.findViewById<AppCompatEditText>(R.id.editProfileGender)?.also {
            if (profile.gender.value !== null) {
                it.setText(profile.getGenderName(context!!))
            }
        }

        view?.findViewById<TextView>(R.id.profileGenderCashbackTitle)?.also {
            setCashbackTitleStatus(it, profile.gender)
        }
    }

    /**
     * Shows the birth date as day.month.year (for example 05.03.1990) and also stores the date
     * object as the field's tag.
     */
    private fun setBirthdateFiled(profile: MemberProfile) {
        view?.findViewById<AppCompatEditText>(R.id.editProfileBirthDate)?.also {
            if (profile.birthdate.value !== null) {
                it.setText(SimpleDateFormat("dd.MM.yyyy", Locale("RU")).format(profile.birthDate))
                it.tag = profile.birthDate
            }
        }

        view?.findViewById<TextView>(R.id.profileBirthDateCashbackTitle)?.also {
            setCashbackTitleStatus(it, profile.birthdate)
        }
    }

    private fun setEmailFiled(profile: MemberProfile) {
        view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.also {
            if (profile.email.value !== null) {
                it.setText(profile.email.value!!)
            }
        }
        view?.findViewById<TextView>(R.id.profileEmailCashbackTitle)?.also {
            setCashbackTitleStatus(it, profile.email)
        }
    }

    /**
     * Renders a field's cashback label: with no cashBackAmount the label is hidden, with an amount
     * and a filled value it shows a check mark in a fixed ARGB colour, and with an amount but no
     * value it shows a plus sign in the primary colour.
     */
    internal fun setCashbackTitleStatus(titleView: TextView, field: MemberField) {
        if (field.cashBackAmount !== null) {
            if(field.value !== null){
                titleView.apply {
                    // For an amount of 100 the raw text is "✓ 100 ₽ кэшбэка" before
                    // currencyFormatter processes it.
                    text = (String.format("\u2713 %s ₽ кэшбэка", field.cashBackAmount)).currencyFormatter(this@ProfileEditFragment.context!!)
                    setTextColor(Color.parseColor("#FFC3D1D9"))
                }
            }else {
                titleView.apply {
                    // For an amount of 100 the raw text is "+ 100 ₽ кэшбэка", marking cashback
                    // still to be earned by filling the field.
                    text = (String.format("+ %s ₽ кэшбэка", field.cashBackAmount)).currencyFormatter(this@ProfileEditFragment.context!!)
                    setTextColor(ResourcesCompat.getColor(this@ProfileEditFragment.resources, R.color.colorNewPrimary, null))
                }
            }

            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }

        // Every label update also refreshes the description, so saving a field that completes the
        // profile hides it.
        checkFullTitleState()
    }


    // PROFILE
    private fun setProfileNameListeners() {
        // Name editing is handled by ProfileNameFocusChangeListener, which gets this fragment to
        // call back into it.
        view?.findViewById<AppCompatEditText>(R.id.editProfileName)?.onFocusChangeListener = ProfileNameFocusChangeListener(this)
    }

    /**
     * Swaps the name spinner with the name cashback label; returns without change when the
     * fragment has no activity.
     */
    internal fun setNameProgressBarState(visible: Boolean) {
        if (activity == null) {
            return
        }

        // INVISIBLE rather than GONE keeps each view's space, so the row does not shift while
        // saving.
        if (visible) {
            view?.findViewById<ProgressBar>(R.id.editNameProgressBar)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.profileNameCashbackTitle)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.editNameProgressBar)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.profileNameCashbackTitle)?.visibility = View.VISIBLE
        }
    }


    private fun setGenderFieldListeners() {
        // Clears any key listener on the gender field, then gives touch and focus handling to
        // helper listeners bound to this fragment.
        view?.findViewById<AppCompatEditText>(R.id.editProfileGender)?.setOnKeyListener(null)

        view?.findViewById<AppCompatEditText>(R.id.editProfileGender)?.setOnTouchListener(GenderTouchListener(this))
        view?.findViewById<AppCompatEditText>(R.id.editProfileGender)?.setOnFocusChangeListener(GenderFocusChangeListener(this))
    }

    /**
     * Same swap as for the name field, and also hides the drop-down arrow while the spinner shows.
     */
    internal fun setGenderProgressBarState(visible: Boolean){
        if (activity == null) {
            return
        }

        if (visible) {
            view?.findViewById<ProgressBar>(R.id.editGenderProgressBar)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.profileGenderCashbackTitle)?.visibility = View.INVISIBLE
            view?.findViewById<AppCompatImageView>(R.id.genderDropDownArrow)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.editGenderProgressBar)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.profileGenderCashbackTitle)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.genderDropDownArrow)?.visibility = View.VISIBLE
        }

    }


    /**
     * Clears any key listener on the birth date field; focus changes go to
     * BirthDateFocusChangeListener.
     */
    private fun setBirthDataFieldListeners() {
        view?.findViewById<AppCompatEditText>(R.id.editProfileBirthDate)?.setOnKeyListener(null)
        view?.findViewById<AppCompatEditText>(R.id.editProfileBirthDate)?.onFocusChangeListener = BirthDateFocusChangeListener(this)
    }


    /**
     * Swaps the birth date spinner with its cashback label; no-op when detached from the activity.
     */
    internal fun setBirthDateProgressBarState(visible: Boolean){
        if (activity == null) {
            return
        }

        if (visible) {
            view?.findViewById<ProgressBar>(R.id.editBirthDateProgressBar)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.profileBirthDateCashbackTitle)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.editBirthDateProgressBar)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.profileBirthDateCashbackTitle)?.visibility = View.VISIBLE
        }

    }


    private fun setEmailFieldListeners() {
        // Validates after every edit: an invalid address sets an error on the input layout, which
        // enables its error state; a valid one disables it. saveEmail relies on that state.
        view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.addTextChangedListener(object : TextWatcherEmpty() {
            override fun afterTextChanged(p0: Editable) {
                if (!isEmailValid(view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.text.toString())) {
                    view?.findViewById<TextInputLayout>(R.id.editEmailInputLayout)?.error = getString(R.string.validation_email_not_valid)
                } else {
                    view?.findViewById<TextInputLayout>(R.id.editEmailInputLayout)?.isErrorEnabled = false
                }
            }

        })
        // Losing focus is handled by EmailFocusChangeListener, which receives this fragment.
        view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.onFocusChangeListener = EmailFocusChangeListener(this)

        // The Done key saves the email, moves focus to the nullFocused view and calls
        // System.keyboardVisible with this field.
        view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                Log.d(TAG, "setOnEditorActionListener: $actionId ")
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        Log.d(TAG, "Save email")
                        saveEmail()
                        view?.findViewById<View>(R.id.nullFocused)?.requestFocus()
                        System.keyboardVisible(true, activity!!, view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)!!)
                    }
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false
            }
        })
    }


    /**
     * Saves the email only if it passes three checks in order: no validation error showing,
     * non-empty text, and text different from the stored value. Any failing check returns before a
     * request starts.
     */
    internal fun saveEmail() {
        var showToast = false

        // The return inside also leaves saveEmail itself, since the lambda is inline.
        view?.findViewById<TextInputLayout>(R.id.editEmailInputLayout)?.also {
            if (it.isErrorEnabled) {
                return
            }
        }


        view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.also {
            if (it.text.toString().equals("")) {
                return
            }
        }

        view?.findViewById<AppCompatEditText>(R.id.editProfileEmail)?.also {
            // Equal text means nothing changed, so no request is sent; memberProfile must already
            // be loaded here or the !! throws.
            if (it.text.toString().equals(dataRepository.memberProfile!!.email.value)) {
                return
            }
        }


        // The toast flag is computed before the request, from the email as stored before saving:
        // true only when that email is null or empty and its cashback is above zero.
        if ((dataRepository.memberProfile!!.email.value == null || dataRepository.memberProfile!!.email.value!!.length === 0) && dataRepository.memberProfile!!.email.cashBackAmount != null) {
            if (dataRepository.memberProfile!!.email.cashBackAmount!! > 0) {
                showToast = true
            }
        }

        // The spinner is turned off by completion or error, not by success, so a stream that emits
        // and completes shows success handling first.
        setEmailProgressBarState(true)
        compositeDisposible.add(view!!.findViewById<AppCompatEditText>(R.id.editProfileEmail).text.toString().let {
            dataRepository.setMemberField(MemberFieldTypes.EMAIL, it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.d(TAG, "Save email response success")
                        // Re-renders the email cashback label from the repository's email field
                        // after the save succeeds.
                        setCashbackTitleStatus(view?.findViewById<TextView>(R.id.profileEmailCashbackTitle)!!, dataRepository.memberProfile!!.email)
                        if (showToast) {
                            showNotificationToast()
                        }

                    }, {
                        navigateToSorryPage(it)
                        // On error the spinner is hidden here because the completion callback will
                        // not run.
                        setEmailProgressBarState(false)
                    }, {
                        setEmailProgressBarState(false)
                    })
        })
    }

    /**
     * Swaps the email spinner with its cashback label; no-op when the fragment has no activity.
     */
    private fun setEmailProgressBarState(visible: Boolean) {
        if (activity == null) {
            return
        }

        if (visible) {
            view?.findViewById<ProgressBar>(R.id.editEmailProgressBar)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.profileEmailCashbackTitle)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.editEmailProgressBar)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.profileEmailCashbackTitle)?.visibility = View.VISIBLE
        }
    }


    /**
     * Shows or hides all four field containers together; loading, error and loaded states switch
     * them as a group.
     */
    private fun stateProfileFields(visible: Boolean) {
        if (visible) {
            view?.findViewById<RelativeLayout>(R.id.nameContainer)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.genderContainer)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.birthContainer)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.emailContainer)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RelativeLayout>(R.id.nameContainer)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.genderContainer)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.birthContainer)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.emailContainer)?.visibility = View.GONE
        }
    }


    /**
     * Acts only when the repository flag says an avatar exists: it shows the cached bitmap, or the
     * placeholder if none is cached. With the flag false, the layout's default views are left as
     * they are.
     */
    private fun setDefaultAvatar() {
        if (dataRepository.profileAvatarFlag) {
            val profileAvatar: Bitmap? = dataRepository.profileAvatar

            if (profileAvatar != null) {
                view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.setImageBitmap(profileAvatar)
                view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatImageView>(R.id.profileAvatarIconEmpty)?.visibility = View.GONE
            } else {
                view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(R.id.profileAvatarIconEmpty)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the bottom-sheet menu; the avatar flag is passed so the menu knows whether a photo
     * exists.
     */
    private fun showAvatarModalMenu() {
        val bottomSheetFragment = ProfileAvatarBottomSheetMenuFragment.newInstance(this, dataRepository.profileAvatarFlag)
        bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
    }

    /**
     * Starts the camera only when ImagePickerUtil returns an intent; a null intent does nothing.
     */
    private fun openCameraActivity() {
        val intent = ImagePickerUtil.getCameraIntent(context)
        if (intent != null) {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
        }
    }

    /**
     * The gallery intent is started with REQUEST_IMAGE_CAPTURE, so its result goes through the
     * same decoding branch in onActivityResult as a camera photo.
     */
    private fun openGalleryActivity() {
        val intent = ImagePickerUtil.getCalleryIntent(context)
        if (intent != null) {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
        }
    }

    /**
     * Shows the bitmap in the circular view, or with null falls back to the empty placeholder.
     */
    private fun setAvatarPhoto(bitmap: Bitmap?) {

        if (bitmap != null) {
            view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.setImageBitmap(bitmap)
            view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.profileAvatarIconEmpty)?.visibility = View.GONE
        } else {
            view?.findViewById<CircleImageView>(R.id.profileAvatarIcon)?.visibility = View.GONE
            view?.findViewById<AppCompatImageView>(R.id.profileAvatarIconEmpty)?.visibility = View.VISIBLE
        }
    }

    /**
     * Clears only the displayed photo and the repository flag; a stored bitmap is not removed
     * here.
     */
    private fun deleteAvatar() {
        setAvatarPhoto(null)

        dataRepository.profileAvatarFlag = false
    }


    /**
     * Requires the host context to implement OnProfileEditListener and throws a RuntimeException
     * otherwise.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnProfileEditListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnProfileEditListener")
        }

    }

    /**
     * Restores the bottom navigation before dropping the listener, so leaving the screen with the
     * keyboard open does not leave it hidden.
     */
    override fun onDetach() {
        super.onDetach()
        mListener?.setBottomNavState(true)
        mListener = null
    }

    /**
     * Sets the toolbar title and flags and shows the bottom navigation each time the fragment
     * starts.
     */
    override fun onStart() {
        super.onStart()

        mListener?.setToolbarProps(getString(R.string.profile_toolbar_title), null, true, false, false, false)
        mListener?.setBottomNavState(true)
    }

    /**
     * Adds the toolbar items handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.toolbar_profile_edit, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Routes the exit and logout items to their dialogs; other items are passed to the superclass,
     * whose result is discarded.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.action_exit_programm -> exitProgrammAction()

            R.id.action_logout -> logout()

            else -> super.onOptionsItemSelected(item)
        }

        // Always reports the item as handled, whatever it is.
        return true
    }

    /**
     * Handles bottom-sheet choices: camera and gallery open only when an activity exists and the
     * permission check returns true; delete clears the avatar.
     */
    override fun onItemClick(type: ItemMenuTypes) {

        when (type) {
            ItemMenuTypes.Camera -> {
                if (activity != null){
                    // When the check returns false, nothing opens here; onRequestPermissionsResult
                    // opens the camera if a later PermissionUtils.CAMERA result grants everything.
                    if (PermissionUtils.checkCameraPermission(activity!!, view!!.findViewById<CircleImageView>(R.id.profileAvatarIcon))){
                        openCameraActivity()
                    }
                }
            }
            ItemMenuTypes.Gallery -> {
                if (activity != null){
                    if (PermissionUtils.checkReadExternalStorage(activity!!, view!!.findViewById<CircleImageView>(R.id.profileAvatarIcon))){
                        openGalleryActivity()
                    }
                }
            }
            ItemMenuTypes.Delete -> deleteAvatar()
            else -> {
            }
        }
    }

    /**
     * Tells the member that saving has earned the extra reward; shown only after a first email is
     * saved.
     */
    internal fun showNotificationToast() {
        Toast.makeText(context!!, getString(R.string.set_profile_toast_save_extend), Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks for confirmation: the positive button logs out in the repository and then navigates to
     * registration.
     */
    private fun logout() {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dataRepository.logOut()
                    navigateToRegistration()
                }

                // Cancelling only writes a debug log; the dialog closes with no other effect.
                DialogInterface.BUTTON_NEGATIVE -> Log.d(TAG, "Not logout")
            }
        }

        AlertDialog.Builder(context!!).setTitle(getString(R.string.logout_dialog_title))
                .setMessage(getString(R.string.logout_dialog_text))
                .setPositiveButton("Ok", dialogClickListener)
                .setNegativeButton("Отмена", dialogClickListener).show()
    }


    /**
     * Blank or whitespace-only input is invalid; anything else must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    private fun isEmailValid(email: String): Boolean {
        return if (email.isNullOrBlank()) false else Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }


    /**
     * Any result other than RESULT_OK returns at once, skipping the super call too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            Log.d(TAG, "Take a picture")

            // When a bitmap is decoded, it is shown, the avatar flag is set and the bitmap is
            // saved in the repository; a null bitmap only logs.
            val bitmap = ImagePickerUtil.getImageFromResult(context, resultCode, data)

            when {
                bitmap != null -> {
                    setAvatarPhoto(bitmap)
                    dataRepository.profileAvatarFlag = true
                    dataRepository.saveProfileAvatar(bitmap)
                }
                else -> Log.d(TAG, "We didn't get photo")
            }
        }

        if (requestCode == REQUEST_GALLERY_CAPTURE) {

        }

        // The superclass still receives successful results after local handling.
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Retries the camera or gallery when every requested permission came back granted; other
     * request codes fall through to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        if (requestCode == PermissionUtils.CAMERA){
            if (hasAllPermissionsGranted(grantResults)) {
                openCameraActivity()
            }
        } else if (requestCode == PermissionUtils.READ_EXTERNAL_STORAGE_CODE){
            if (hasAllPermissionsGranted(grantResults)) {
                openGalleryActivity()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns false on the first denied entry; an empty array yields true.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }


    /**
     * Always hides the field containers first, then shows or hides the error panel.
     */
    private fun showErrorContainer(visible: Boolean){
        stateProfileFields(false)

        if (visible){
            view?.findViewById<LinearLayout>(R.id.errorContainer)?.visibility = View.VISIBLE
        }else {
            view?.findViewById<LinearLayout>(R.id.errorContainer)?.visibility = View.GONE
        }
    }


    /**
     * Showing the spinner hides fields and the error panel; hiding it only removes the spinner,
     * leaving the caller to choose fields or error.
     */
    private fun setProgressBarState(visible: Boolean) {
        if (visible){
            stateProfileFields(false)
            showErrorContainer(false)
            view?.findViewById<ProgressBar>(R.id.profileProgressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.profileProgressBar)?.visibility = View.GONE
        }
    }


    /**
     * Detects the soft keyboard by comparing the visible window frame with the root view height,
     * and reports only changes of state.
     */
    private var mLayoutKeyboardVisibleListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener{

        override fun onGlobalLayout() {
            val r = Rect()

            val activityRoot: View = activity!!.findViewById(android.R.id.content)
            activityRoot.getWindowVisibleDisplayFrame(r)

            val screenHeight = activityRoot.rootView.height
            val keypadHeight = screenHeight - r.bottom

            // The keyboard counts as open when it covers over 15% of the screen: with height 2000
            // and frame bottom 1200 the gap is 800, above 300, so open; a bottom of 1900 gives 100
            // and counts as closed.
            val isKeyboardVisible = keypadHeight > screenHeight * 0.15

            if (mKeyboardVisible != isKeyboardVisible) {

                if (isKeyboardVisible){
                    onKeyboardShow()
                } else {
                    onKeyboardHidden()
                }
            }

            // Stored after the check so the next layout pass compares with this result and repeats
            // no callbacks.
            mKeyboardVisible = isKeyboardVisible
        }
    }


    /**
     * Hides the bottom navigation while typing.
     */
    private fun onKeyboardShow(){
        Log.d(TAG, "onKeyboardShow")

        mListener?.setBottomNavState(false)
    }

    private fun onKeyboardHidden(){
        Log.d(TAG, "onKeyboardHidden")
        mListener?.setBottomNavState(true)
    }


    /**
     * Registers the keyboard listener for the resumed period only; onPause removes the same
     * instance, so the listener and its activity lookup run only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()

        view!!.viewTreeObserver.addOnGlobalLayoutListener(mLayoutKeyboardVisibleListener);
    }

    /**
     * Removing the same object added in onResume keeps the pair balanced, so returning to the
     * fragment does not stack listeners.
     */
    override fun onPause() {
        super.onPause()

        view!!.viewTreeObserver.removeOnGlobalLayoutListener(mLayoutKeyboardVisibleListener);

    }

}
