/*
 * Hosts the main screen: a tab pager and a press-and-slide start button that pairs a mini over
 * Bluetooth and then hands over to the diving screen. onCreate builds the pager and tabs, routes
 * the launching intent's action, and wires three handlers that share mState: the button's touch
 * handler, the end listener of the waiting animation, and the Bluetooth message listener. A drag
 * moves mState from idle to pressed to scanning; the BLE listener moves it to connected; the
 * animation end always returns it to idle. Pending flags carry a retry across a trip away from the
 * screen, so onResume can restart the scan or skip it.
 */
package com.vallerix.divecomputer.android.main

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.crashlytics.android.Crashlytics
import app.binding.ActivityNewMainBinding
import app.binding.TabItemBinding
import app.ble.BluetoothListener
import app.ble.WeakHandler
import app.cloud.FirebaseHelper
import app.cloud.NotificationWriter
import com.vallerix.divecomputer.DiveroidActivity
import com.vallerix.divecomputer.R
import com.vallerix.divecomputer.android.Objects.BleDeviceObject
import com.vallerix.divecomputer.android.appGuide.miniParingTutorial.MiniPairActivity
import com.vallerix.divecomputer.android.common.BitmapUtil
import com.vallerix.divecomputer.android.common.CustomViewPager
import com.vallerix.divecomputer.android.diving.DivingActivity
import com.vallerix.divecomputer.android.main.adapter.MainViewPagerAdatper
import com.vallerix.divecomputer.android.main.logbooks.TripListFragment
import com.vallerix.divecomputer.android.main.retouch.RetouchResultActivity
import com.vallerix.divecomputer.android.main.viewmodel.MainViewModel
import com.vallerix.divecomputer.android.more.CloudServiceActivity
import com.vallerix.divecomputer.android.more.buddylist.BuddyInfoActivity
import com.vallerix.divecomputer.android.popup.AdvertisePopup
import com.vallerix.divecomputer.android.popup.DivingStartSettingPopup
import com.vallerix.divecomputer.android.popup.SelectContentsPopup
import com.vallerix.divecomputer.android.untilogin.InitialActivity
import com.vallerix.divecomputer.hardwarefunctions.firmware.DfuActivity
import com.google.android.material.tabs.TabLayout
import app.session.SessionHolder
import java.util.HashMap

@Suppress("SpellCheckingInspection", "NAME_SHADOWING", "RedundantLambdaArrow", "PropertyName")
class NewMainActivity : DiveroidActivity() {
    companion object {
        @JvmStatic
        val TAG = NewMainActivity::class.java.simpleName

        @JvmStatic
        val REQUEST_CODE_VALUE = 903

        // Request code of an image picked from the gallery (the retouch picker uses it too).
        val PICK_IMAGE_REQUST = 0x1234

        // Base of the keys under which the new-album steps keep their values.
        val sectionKeyBase = 9046
    }

    /**
     * Exposed so other code can read the pairing state; values are those listed above mState.
     */
    fun getState(): Int {
        return mState
    }

    /**
     * Only stores the value; callers start or reverse the animations themselves.
     */
    fun setState(mState: Int) {
        this.mState = mState
    }

    // 0: idle, 1: button pressed, 2: slid past half, 3: pairing, 4: connected
    private var mState = 0
    /**
     * Held while the animation end, the BLE messages and back press read and change mState, so a
     * message and an animation end don't act on the same state together.
     */
    private val syncLock = Object()
    /**
     * Set when startBleScan returns false; the next onResume retries the scan if Bluetooth is on
     * by then, or falls back to idle.
     */
    private var mBleEnablePending = false
    private var mPopupPending = false
    /**
     * Set for results 1000 and 1001, which arrive just before onResume; it makes that onResume
     * skip the Bluetooth retry once, since pairing was started from the result.
     */
    private var mResultPending: Boolean = false

    /**
     * Built in onCreate as an anonymous subclass; confirming it dismisses it and starts pairing.
     */
    private lateinit var divingStartSettingPopup : DivingStartSettingPopup

    private lateinit var bleListener: BluetoothListener
    // The listener of bleListener's messages, held here because WeakHandler holds it weakly.
    private lateinit var bleMessages: WeakHandler.Listener
    /**
     * Shared by popup confirmation and the results of the settings and pairing-guide screens. If
     * the scan starts, the state becomes 3 and the animations replay; when waitMini ends in state
     * 3 the pairing guide opens.
     */
    fun startMiniPairing() {
        if (bleListener.startBleScan(this@NewMainActivity.baseContext)) {
            setState(3)
            binding.miniStartBtnContents.alpha = 0.3f
            playAnimations()
        } else {
            mBleEnablePending = true
        }
    }


    /**
     * Assigned only after the tabs are built; the local binding in onCreate shadows it until then.
     */
    lateinit var binding: ActivityNewMainBinding

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: ActivityNewMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_new_main)
        val viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        binding.viewModel = viewModel

        // Paging is disabled, so pages change only through the tabs; an offscreen limit of 6 keeps
        // the other pages alive.
        val viewPager: CustomViewPager = binding.viewPager
        val fm = supportFragmentManager
        viewPager.adapter = MainViewPagerAdatper(fm)
        viewPager.offscreenPageLimit = 6
        viewPager.pagingEnabled = false
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The position is read as a MainTab ordinal, so the adapter's page order must match
            // the enum order.
            override fun onPageSelected(position: Int) {
                (binding.viewModel as MainViewModel).setSelectedTab(MainViewPagerAdatper.MainTab.values()[position])
                // Keeps the start button drawn above the newly selected page.
                this@NewMainActivity.binding.miniStartBtn.bringToFront()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


        // Creates one tab per adapter page; this must happen before getTabAt below, which would
        // otherwise return null.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        val tabLayout: TabLayout = binding.tabLayout

        // Each enum value gets a custom tab view; values other than the four named ones get an
        // empty tab that is disabled and swallows touches.
        for (tab in MainViewPagerAdatper.MainTab.values()) {
            val tabView = DataBindingUtil.inflate<TabItemBinding>(layoutInflater, R.layout.layout_common_tab, null, false)

            when (tab) {
                MainViewPagerAdatper.MainTab.TRIP -> {
                    tabView.iconView.setImageResource(R.drawable.menu_bottom_btn_trips)
                    tabView.titleView.text = resources.getString(R.string.trips)
                }
                MainViewPagerAdatper.MainTab.NOTIFICATION -> {
                    tabView.iconView.setImageResource(R.drawable.menu_bottom_btn_albums)
                    tabView.titleView.text = resources.getText(R.string.albums)
                }
                MainViewPagerAdatper.MainTab.RETOUCH -> {
                    tabView.iconView.setImageResource(R.drawable.menu_bottom_btn_auto)
                    tabView.titleView.text = resources.getText(R.string.retouch_btm)
                }
                MainViewPagerAdatper.MainTab.ETC -> {
                    tabView.iconView.setImageResource(R.drawable.menu_bottom_btn_more)
                    tabView.titleView.text = resources.getText(R.string.more)
                }
                else -> {
                    // The first child of the TabLayout is its strip of tab views, indexed by the
                    // enum ordinal.
                    val tabStrip = tabLayout.getChildAt(0) as ViewGroup
                    val tabView = tabStrip.getChildAt(tab.ordinal)
                    tabView?.isEnabled = false
                    val tabStrip2 = tabLayout.getChildAt(0) as ViewGroup
                    val tabView2 = tabStrip2.getChildAt(tab.ordinal)
                    // Returning true consumes every touch, so this tab can never be selected.
                    tabView2?.setOnTouchListener { _, _ ->
                        return@setOnTouchListener true
                    }
                }
            }

            // Null when the adapter has fewer pages than enum values; the custom view is then
            // skipped.
            val tabViewTab: TabLayout.Tab? = tabLayout.getTabAt(tab.ordinal)
            tabViewTab?.customView = tabView.root
        }

        this.binding = binding

        val intent = intent
        val action = intent.action
        if (action != null) Log.d(TAG, action)
        // Push-notification actions; all but the ad popup update the notification record and then
        // write the collected changes in one batch.
        if (action != null && (action == "fcm.album.invitation" || action == "fcm.buddy.reject" || action == "fcm.buddy.allow" || action == "fcm.buddy.request" || action == "fcm.marine.inquiry" || action == "fcm.advertise.popup" || action == "fcm.notification")) {
            val senderId = intent.getStringExtra("senderID")
            // A missing id gives 0, sent on as the string "0".
            val notificationID = intent.getLongExtra("notificationID", 0).toString()
            if (action == "fcm.advertise.popup") {
                AdvertisePopup(this, this).showAdList(intent.getStringExtra("adlist"))
            } else {
                // Filled by the NotificationWriter calls below and written to the database root
                // after the when block.
                val updateData = HashMap<String, Any>()
                // Creates the shared writer on first use.
                if (NotificationWriter.instance == null) NotificationWriter.instance = NotificationWriter()
                NotificationWriter.instance!!.updateReadStatus(2, notificationID, updateData)
                when (action) {
                    "fcm.marine.inquiry" -> Toast.makeText(this@NewMainActivity.applicationContext, "Preparing...", Toast.LENGTH_LONG).show()
                    "fcm.buddy.request", "fcm.buddy.allow" -> if (senderId != null) {
                        val intent2 = Intent(this@NewMainActivity.applicationContext, BuddyInfoActivity::class.java)
                        intent2.putExtra("userID", senderId)
                        startActivity(intent2)
                    }
                    "fcm.notification" -> Toast.makeText(this@NewMainActivity.applicationContext, "Preparing...", Toast.LENGTH_LONG).show()
                    "fcm.buddy.reject" -> {
                        if (NotificationWriter.instance == null) NotificationWriter.instance = NotificationWriter()
                        NotificationWriter.instance!!.removeNotification(notificationID, updateData)
                    }
                    "fcm.album.invitation" -> {
                        handleDeviceChange()
                    }
                    else -> {
                    }
                }
                FirebaseHelper.getInstance().init()
                // The batch is written only when FirebaseHelper.overrideActive is false.
                if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(updateData)
            }
        } else if (action != null && (
                action == "CHANGE_DEVICE_TO_DIVEROID" ||
                        action == "CHANGE_DEVICE_TO_NONE" ||
                        action == "CHANGE_DEVICE_TO_MINI")
        ) {
            handleDeviceChange()
        } else if (action != null && action == "CloudServiceActivity") {
            // Opens the cloud service screen when the app was launched with that action.
            val intent2 = Intent(this@NewMainActivity.applicationContext, CloudServiceActivity::class.java)
            startActivity(intent2)
        }
        divingStartSettingPopup = object : DivingStartSettingPopup(this) {
            override fun getHostActivity(): Activity {
                return this@NewMainActivity
            }

            public override fun onConfirmed() {
                divingStartSettingPopup.dismiss()
                startMiniPairing()
            }

        }

        // Drives the start button: press (0 to 1), slide past half (1 to 2, then 3 if scanning),
        // release before half returns to idle. Returning false lets the view's own touch handling
        // continue.
        binding.miniStartBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // In look-around mode the button skips pairing and opens the diving screen with
                // ConnectionType 2, then closes this screen.
                if (InitialActivity.lookAroundMode) {
                    val intent = Intent(this@NewMainActivity, DivingActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent.putExtra("ConnectionType", 2)
                    startActivityForResult(intent, 950)
                    finish()
                    return true
                }

                @Suppress("DEPRECATION")
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (getState() === 0) {
                        divingStartSettingPopup.loadSettings()
                        setState(1)
                        this@NewMainActivity.binding.miniStartBtnContents.alpha = 0.3f
                        playAnimations()
                        return true
                    }
                } else if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                    val miniStartBtn = this@NewMainActivity.binding.animBtn
                    // Crossing half of the button animation while pressed commits the start: the
                    // paired serial is loaded, then either the settings popup opens, the scan
                    // starts, or a retry waits for onResume. The popup and retry paths reverse the
                    // animation so it plays back to its start.
                    if (miniStartBtn.progress > 0.5f && getState() === 1) {
                        setState(2)
                        bleListener.loadPairedSerialNumber()
                        if (divingStartSettingPopup.needsSetting()) {
                            mPopupPending = true
                            reverseAnimations()
                            divingStartSettingPopup.show()
                        } else if (bleListener.startBleScan(this@NewMainActivity.baseContext)) {
                            setState(3)
                        } else {
                            mBleEnablePending = true
                            reverseAnimations()
                        }
                    } else if (getState() === 1) {
                        val miniStartBtn = this@NewMainActivity.binding.animBtn
                        if (miniStartBtn.progress == 0f && event.eventTime - event.downTime >= 600 && developerSettingShown.not()) {
                            // Guards against opening the popup again on later move events; only
                            // cancelling it clears the guard.
                            developerSettingShown = true
                            SelectContentsPopup(this@NewMainActivity)
                                    .setMode(10)
                                    .setListener(object : SelectContentsPopup.SelectListener {
                                        override fun onCancel() {
                                            developerSettingShown = false
                                        }

                                        override fun onItemSelected(index: Int) {
                                        }
                                    }
                                    )
                                    .show()
                        }

                    }
                } else if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // Releasing at or below half from pressed or scanning abandons the start; a
                    // release past half leaves the animation running so its end handles the state.
                    if (getState() === 1 || getState() === 3) {
                        if (this@NewMainActivity.binding.animBtn.progress <= 0.5f) {
                            setState(0)
                            reverseAnimations()
                        }
                    }
                    // Undoes the dimming from the press on every release.
                    this@NewMainActivity.binding.miniStartBtnContents.alpha = 1f
                }
                return false
            }
        })
        binding.waitMini.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Runs when the waiting animation finishes either way. In state 3 it opens the pairing
            // guide; in states other than 3 and 4 it stops any scan and releases the GATT
            // connection; then it always returns to idle and resets both animations to forward and
            // progress 0.
            override fun onAnimationEnd(animation: Animator) {
                synchronized(syncLock) {
                    if (getState() === 3) { /* mini pairing move */
                        val intent = Intent(this@NewMainActivity, MiniPairActivity::class.java)
                        intent.putExtra("isRegisterMode", false)
                        startActivityForResult(intent, 853)
                    } else if (getState() !== 4) {
                        if (BluetoothListener.isBluetoothEnabled(this@NewMainActivity)) {
                            bleListener.setScanning(false)
                            bleListener.releaseGatt()
                        }
                    }
                    setState(0)
                }
                this@NewMainActivity.binding.animBtn.speed = 1.0f
                this@NewMainActivity.binding.animBtn.progress = 0.0f
                this@NewMainActivity.binding.waitMini.speed = 1.0f
                this@NewMainActivity.binding.waitMini.progress = 0.0f
                this@NewMainActivity.binding.miniStartBtnContents.alpha = 1f
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Handles messages posted by bleListener: what 1 while scanning pairs the reported device,
        // and what 0 marks the connection complete.
        bleMessages = object : WeakHandler.Listener {
            override fun onMessage(message: Message) {
                synchronized(syncLock) {
                    if (message.what == 1 && getState() === 3) { /* a mini not paired yet: it becomes the paired one */
                        bleListener.pair(message.data.getParcelable<BleDeviceObject>("BleDeviceObject")!!)
                    } else if (message.what == 0) { /* mini pairing complete */
                        setState(4)
                        // Detaching the handler stops further messages after connection; state 4
                        // keeps the animation end from releasing the GATT connection.
                        bleListener.messageHandler = null
                        Toast.makeText(this@NewMainActivity, "Complete Connection", Toast.LENGTH_LONG).show()
                        // If the mini needs a firmware update, the update screen opens with its
                        // name and address and result code 8000; otherwise diving starts at once.
                        if (bleListener.updateMiniVersion()) {
                            val name = bleListener.connectedDevice.deviceName
                            val address = bleListener.connectedDevice.address
                            val intent = Intent(this@NewMainActivity, DfuActivity::class.java)
                            intent.putExtra("Name", name)
                            intent.putExtra("Address", address)
                            startActivityForResult(intent, 8000)
                        } else {
                            startDivingActivity()
                        }
                    }
                }
            }
        }
        // Built last, once bleMessages exists, so the handler it receives has a listener.
        bleListener = BluetoothListener(this@NewMainActivity, false, WeakHandler(bleMessages))


    }

    override fun onResume() {
        super.onResume()
        // Refreshes the crash-report user fields on every resume from the current session user.
        val user = SessionHolder.getCurrentUser()
        Crashlytics.setUserEmail(user.email)
        Crashlytics.setString("UserEmail", user.email)
        Crashlytics.setString("UserID", user.uid)
        if (mResultPending) {
            mResultPending = false
        } else if (mBleEnablePending) {
            mBleEnablePending = false
            if (BluetoothListener.isBluetoothEnabled(this)) {
                bleListener.startBleScan(this)
                setState(3)
                playAnimations()
            } else {
                setState(0)
            }
        }
    }

    /**
     * Negative speed makes the running animations play back toward the start; their end then
     * resets everything through the waitMini listener.
     */
    private fun reverseAnimations() {
        binding.animBtn.speed = -1.0f
        binding.waitMini.speed = -1.0f
    }

    /**
     * Plays both animations forward; the waitMini end listener depends on waitMini being played
     * here.
     */
    fun playAnimations() {
        binding.animBtn.speed = 1.0f
        binding.animBtn.playAnimation()
        binding.waitMini.speed = 1.0f
        binding.waitMini.playAnimation()
    }

    private var developerSettingShown = false

    /**
     * ConnectionType 1 is used after a completed pairing, while the look-around path passes 2;
     * this screen finishes after starting it.
     */
    fun startDivingActivity() {
        val intent = Intent(this@NewMainActivity, DivingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("ConnectionType", 1)
        startActivity(intent)
        finish()
    }

    /**
     * Once set, back presses go to this listener instead of the default handling, except while
     * scanning.
     */
    private var keyBackPressedListener: onKeyBackPressedListener? = null

    interface onKeyBackPressedListener {
        fun onKeyBack()
    }


    /**
     * Selects page 0 of the pager, the first MainTab by ordinal.
     */
    fun showFirstTab() {
        val viewPager = binding.viewPager
        viewPager.currentItem = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For results 1000 and 1001, pairing starts only if the settings are now complete;
        // otherwise the popup stays open.
        if (requestCode == 1000 || requestCode == 1001) {
            if (!divingStartSettingPopup.needsSetting()) {
                mResultPending = true
                divingStartSettingPopup.dismiss()
                startMiniPairing()
            }
        } else if (requestCode == 853) {
            // Back from the pairing guide: the scan for the mini starts again.
            if (resultCode == Activity.RESULT_OK) {
                startMiniPairing()
            }
        } else if (requestCode == 8000) {
            if (SessionHolder.getBluetoothListener() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    SessionHolder.getBluetoothListener().completeUpdate()
                    startDivingActivity()
                } else {
                    SessionHolder.getBluetoothListener().setUpdateFailed(true)
                }
            }
        } else if (requestCode == 0x1234) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null || data.data == null) return
                try {
                    val imageUri = data.data ?: throw NullPointerException()
                    // Converts the picked content URI to a file path for the retouch screen; any
                    // exception is only printed, and the screen does not open.
                    val path = BitmapUtil.getFilePath(this, imageUri)
                    val intent = Intent(applicationContext, RetouchResultActivity::class.java)
                    intent.putExtra("IMAGE_URI_FROM_GALLERY", path)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onBackPressed() {
        synchronized(syncLock) {
            // While scanning, back cancels both animations and returns to idle instead of leaving
            // the screen.
            if (getState() === 3) {
                binding.waitMini.cancelAnimation()
                binding.animBtn.cancelAnimation()
                setState(0)
            } else if (keyBackPressedListener != null) keyBackPressedListener!!.onKeyBack() else super.onBackPressed()
        }
    }


    /**
     * MODIFY hides the tab bar and the layer under it; NORMAL shows both again.
     */
    fun updateBottomViewVisibility(bottomViewType: TripListFragment.BottomViewType) {
        when (bottomViewType) {
            TripListFragment.BottomViewType.NORMAL -> {
                binding.tabContainer.visibility = View.VISIBLE // Normal
                binding.btmHiddenLayer.visibility = View.VISIBLE
            }
            TripListFragment.BottomViewType.MODIFY -> {
                binding.tabContainer.visibility = View.GONE
                binding.btmHiddenLayer.visibility = View.GONE
            }
        }
    }

    fun setOnKeyBackPressedListener(listener: onKeyBackPressedListener) {
        keyBackPressedListener = listener
    }

    fun handleDeviceChange() {
    }

}
