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
import app.telnofen.databinding.FragmentSigninBinding
import app.telnofen.ui.listeners.SignInClickListener
import app.telnofen.ui.listeners.SignInSettingsClickListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import m.a.a.a.g_2

/**
 * Sign-in screen. Until the settings screen has been opened once, it offers a shortcut to
 * configure privacy.
 */
class SignInFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. Clearing it lets the view hierarchy be
     * released while the fragment itself lives on.
     */
    private var binding: FragmentSigninBinding? = null
    lateinit var mainActivity: MainActivity
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSigninBinding.inflate(inflater, container, false)
        // Reassigned on every view creation. onResume depends on this having run first, which the
        // fragment lifecycle ensures.
        mainActivity = activity as MainActivity
        mainActivity.supportActionBar?.apply {
            setTitle(R.string.app_name)
        }
        binding!!.signinButton.setOnClickListener(SignInClickListener(this))
        mainActivity.updateLoginMenu()
        mainActivity.floatingActionButton.i()
        binding!!.welcomeText.text = TextFormatUtils.htmlToSpanned(
            getString(
                R.string.welcome_text
            )
        )
        g_2.b_2(activity).apply {
            f(binding!!.signinButton)
            e(R.string.ok)
            c(R.string.help_signin_step1)
            d(500)
            h("help_signin_step1")
            b()
        }.g()

        // SettingsFragment sets this flag to true the first time it builds its screen. Until then,
        // every view creation shows the snackbar again.
        var isConfigurePrivacy = PreferenceManager.getDefaultSharedPreferences(mainActivity)
            .getBoolean("configure_privacy", false)
        if (!isConfigurePrivacy) {
            // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays until it is dismissed or
            // replaced.
            val snackbar = Snackbar.make(mainActivity.mainLayout, R.string.configure_privacy, -2)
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
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val initialValue = 0
    }
}
