/*
 * Shows the sign-in screen inside MainActivity and wires its button to SignInClickListener. It
 * also updates the activity's toolbar, login menu and floating button. On first use it highlights
 * the sign-in button with a one-time showcase hint. Until the settings screen has set
 * "configure_privacy", it shows an indefinite snackbar whose action is handled by
 * SignInSettingsClickListener.
 */
package app.telnofen.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.async.TextFormatUtils
import app.telnofen.main.binding.SignInBinding
import app.telnofen.ui.listeners.SignInClickListener
import app.telnofen.ui.listeners.SignInSettingsClickListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class SignInFragment : Fragment() {

    /**
     * binding is only non-null between onCreateView and onDestroyView. The !! uses below rely on
     * being inside that window.
     */
    private var binding: SignInBinding? = null
    lateinit var mainActivity: MainActivity
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SignInBinding.inflate(inflater, container, false)
        // mainActivity is assigned only here, so onResume depends on onCreateView having run
        // first.
        mainActivity = activity as MainActivity
        mainActivity.supportActionBar?.apply {
            setTitle(R.string.app_name)
        }
        binding!!.signInButton.setOnClickListener(SignInClickListener(this))
        mainActivity.updateLoginMenu()
        mainActivity.fab.show()
        binding!!.signInHint.text = TextFormatUtils.htmlToSpanned(
            getString(
                R.string.welcome_text
            )
        )
        // singleUse with the id "help_signin_step1" limits the hint to one showing under that id.
        // setDelay(500) waits 500 ms before it appears.
        MaterialShowcaseView.Builder(activity).apply {
            setTarget(binding!!.signInButton)
            setDismissText(R.string.ok)
            setContentText(R.string.help_signin_step1)
            setDelay(500)
            singleUse("help_signin_step1")
            build()
        }.show()

        // This flag is false until SettingsFragment has built its screen once. From then on the
        // snackbar below is no longer shown.
        val privacyConfigured = PreferenceManager.getDefaultSharedPreferences(mainActivity)
            .getBoolean("configure_privacy", false)
        if (!privacyConfigured) {
            // The snackbar stays until it is dismissed or replaced.
            val snackbar = Snackbar.make(mainActivity.mainLayout, R.string.configure_privacy, Snackbar.LENGTH_INDEFINITE)
            // The snackbar's "configure" action is handled by SignInSettingsClickListener, which
            // is given this fragment.
            snackbar.setAction(R.string.configure, SignInSettingsClickListener(this))
            snackbar.show()
        }

        return binding!!.root
    }

    override fun onResume() {
        mainActivity.analytics?.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to
                        this::class.java.simpleName, FirebaseAnalytics.Param.SCREEN_CLASS to
                        this::class.java.simpleName))
        super.onResume()
    }

    override fun onDestroyView() {
        // Clearing binding drops the references to the destroyed view while the fragment itself
        // may still be kept.
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val initialValue = 0
    }
}
