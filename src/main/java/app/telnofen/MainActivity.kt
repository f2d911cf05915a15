/*
 * Hosts the app's single screen: the navigation host, the drawer menu, the banner ad, the consent
 * request and the login state that the rest of the app reads from this activity. Login flows in
 * one direction: Google sign-in supplies googleToken, authenticate trades it on an IO coroutine
 * for apiToken, roles and subscriptions, and the shared okHttpClient attaches apiToken as a bearer
 * header to every request. On a 401 the client re-runs authenticate and, if needed, Google
 * sign-in. Incoming search, view and notification intents go through handleIntent, which builds
 * query bundles and navigates. onCreate must assign googleSignInClient, subscriptions,
 * navigationView and progressDialog before onStart, the drawer listener or updateLoginMenu use
 * them, and onSaveInstanceState and onCreate carry the tokens, roles and subscriptions across
 * recreation.
 */
package app.telnofen

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SearchRecentSuggestionsProvider
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import app.telnofen.async.ConsentFormLoadedListener
import app.telnofen.async.ConsentInfoUpdateListener
import app.telnofen.async.EmptyConsentListener
import app.telnofen.async.GoogleSignInListener
import app.telnofen.async.InstanceIdFailureListener
import app.telnofen.async.NavDrawerToggleListener
import app.telnofen.async.NavigationItemListener
import app.telnofen.async.NoOpClickListener
import app.telnofen.async.NoOpConsentErrorListener
import app.telnofen.async.NoticeTokenListener
import app.telnofen.async.SearchNavigateListener
import app.telnofen.async.SignOutCompleteListener
import app.telnofen.client.ApiHostInterceptor
import app.telnofen.client.ExpiringCache
import app.telnofen.client.Favourites
import app.telnofen.client.SubscriptionDataSource
import app.notice.sort.SortOrder
import app.telnofen.main.binding.MainLayoutBinding
import app.telnofen.model.Notice
import app.telnofen.model.NoticeSystem
import app.telnofen.model.Region
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.NotificationBatchQuery
import app.telnofen.model.api.SearchQuery
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.FirebasePerformance
import java.security.MessageDigest
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope through MainScope(), so launch in authenticate starts on the main
 * dispatcher, and the cancel() in onDestroy stops any coroutine still running.
 */
class MainActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    companion object {
        /**
         * Request code for the Google sign-in activity; onActivityResult sends only this code to
         * handleSignInResult, whether the launch came from the drawer's login item or from the
         * HTTP authenticator.
         */
        const val RC_SIGN_IN = 9001

        /**
         * This is fixed when the class loads. With release "13" and model "X1" it reads
         * "Mozilla/5.0 (Android 13; TelnoFen 1.3.52) X1". The app version here is typed in, not
         * read from BuildConfig.
         */
        val userAgent: String = run {
            val buildModel : String
            val buildVersion = android.os.Build.VERSION.RELEASE
            val applicationVersion = "TelnoFen 1.3.52"

            buildModel = Build.MODEL

            "Mozilla/5.0 (Android $buildVersion; $applicationVersion) $buildModel"
        }
    }

    lateinit var binding: MainLayoutBinding
    lateinit var mainLayout: CoordinatorLayout
    lateinit var navigationView: NavigationView
    lateinit var toolbar: Toolbar
    lateinit var toggle: ActionBarDrawerToggle
    @JvmField var consentInformation: ConsentInformation? = null
    @JvmField var consentForm: ConsentForm? = null
    lateinit var fab: FloatingActionButton
    /**
     * Built in onCreate as a non-cancelable dialog, so back cannot dismiss it; it is shown while
     * interactive sign-in runs, and handleSignInResult dismisses it on both success and failure.
     */
    lateinit var progressDialog: AlertDialog
    /**
     * When true, onStart and handleSignInResult do not jump to the notices list, and
     * handleSignInResult refreshes the menu instead. It is set by the authenticator's re-login and
     * by every intent branch that navigates to a screen.
     */
    var recentlyLoggedIn = false
    /**
     * Set by authenticate whenever it has a Google token, and by a successful sign-in. It is kept
     * across recreation, and navigateAfterLogin reads it with recentlyLoggedIn to decide whether
     * to reset to the sign-in screen, then clears it.
     */
    private var wasLoggedIn = false
    /**
     * Lowercase hex SHA-256 of the account email, written by authenticate; it is null whenever the
     * exchange returns no account or the account has no email.
     */
    var userIdHash: String? = null
    /**
     * Google ID token from the latest sign-in; it is the only input authenticate exchanges, and
     * updateAccountHeader and a failed exchange both clear it.
     */
    @JvmField var googleToken: String? = null
    /**
     * Server token from the exchange; the network interceptor sends it as "Bearer <token>"
     * whenever it is non-blank, and its null state is what authenticate reports as logged out.
     */
    @JvmField var apiToken: String? = null
    @JvmField var firebaseToken : String? = null
    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var favourites: Favourites
    var analytics: FirebaseAnalytics? = null
    private var optionsMenu: Menu? = null
    /**
     * SKUs the account is subscribed to, read by hasSubscription; onCreate restores it from saved
     * state only when it is still null or empty.
     */
    var subscribedTo: Array<String>? = null
    /**
     * Role names from the account, read by hasRole; they are replaced wholesale on each
     * authenticate and become null when the exchange fails.
     */
    private var roles: Array<String>? = null
    lateinit var subscriptions: SubscriptionDataSource
    /**
     * Built with 4096 and an age of one hour in milliseconds (3,600,000); handleIntent empties it
     * under its own lock whenever a notification batch id arrives.
     */
    var noticeCache: ExpiringCache<String, Notice> = ExpiringCache(4096, TimeUnit.HOURS.toMillis(1))
    /**
     * Built once when the activity is constructed and shared by Favourites and
     * SubscriptionDataSource. The application interceptor runs first, then the authenticator on
     * challenges, then the two network interceptors on every network attempt, including any retry
     * the authenticator returns.
     */
    val okHttpClient : OkHttpClient = run {
        val clientBuilder = OkHttpClient.Builder()
        // Points every request at the API named by the telnofen.api system property, when set.
        clientBuilder.addInterceptor(ApiHostInterceptor())
        // OkHttp calls this on a challenge response; returning a request retries with it, and
        // returning null hands the failed response back to the caller.
        clientBuilder.authenticator { _, response ->
            if (response.code == 401) {
                // First retries the exchange with the Google token already held; Google sign-in is
                // repeated only when that yields no API token.
                if (!authenticate()) {
                    // Marks the re-login so that, if interactive sign-in ends up running,
                    // handleSignInResult refreshes the menu rather than navigating away from the
                    // current screen.
                    recentlyLoggedIn = true
                    // The complete listener stores the token once the task finishes; the failure
                    // listener falls back to the interactive sign-in screen, whose result arrives
                    // later through onActivityResult.
                    val task = googleSignInClient.silentSignIn().addOnCompleteListener {
                        // A failed silent sign-in has no account to read: the failure listener
                        // below handles it.
                        if (it.isSuccessful) {
                            val result = it.getResult(ApiException::class.java)
                            googleToken = result?.idToken
                        }
                    }.addOnFailureListener {
                        val signInIntent = googleSignInClient.signInIntent
                        startActivityForResult(signInIntent, RC_SIGN_IN)
                    }
                    // A task already finished from cached credentials is read directly; otherwise
                    // Tasks.await blocks the thread running this OkHttp call for up to 10 seconds.
                    if (task.isSuccessful) {
                        googleToken = task.result?.idToken
                    } else {
                        // All three failures (the task failed, the wait was interrupted, or 10
                        // seconds passed) take the same path: log to Crashlytics, record the
                        // exception and launch interactive sign-in. That sign-in completes after
                        // this request has already been retried.
                        try {
                            val account = Tasks.await(task, 10, TimeUnit.SECONDS)
                            googleToken = account?.idToken
                        } catch (ex: ExecutionException) {
                            FirebaseCrashlytics.getInstance().log("MainActivity.authenticate error:$ex")
                            FirebaseCrashlytics.getInstance().recordException(ex)
                            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
                        } catch (ex: InterruptedException) {
                            FirebaseCrashlytics.getInstance().log("MainActivity.authenticate error:$ex")
                            FirebaseCrashlytics.getInstance().recordException(ex)
                            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
                        } catch (ex: TimeoutException) {
                            FirebaseCrashlytics.getInstance().log("MainActivity.authenticate error:$ex")
                            FirebaseCrashlytics.getInstance().recordException(ex)
                            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
                        }
                    }
                    // Exchanges whatever googleToken now holds; the retry below is built whether
                    // or not this produced an API token.
                    authenticate()
                }

                // Retries the rejected request with the current apiToken; the Authorization
                // network interceptor sets the same header again on the new attempt.
                response.request.newBuilder()
                        .header("Authorization", "Bearer $apiToken")
                        .build()
            } else {
                // Any other challenge code, such as a 407 proxy challenge, stops here and the
                // caller receives the response unchanged.
                null
            }
        }
        // Sends the app's user agent with every request
        clientBuilder.networkInterceptors().add(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response =
                chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
        })
        // With apiToken "abc" each request gets "Authorization: Bearer abc"; a null or blank token
        // leaves the request unchanged. Running as a network interceptor, it reads the token again
        // on every attempt, so a retry made after re-login carries the new token.
        clientBuilder.networkInterceptors().add(Interceptor { chain ->
            val newRequest = apiToken?.let {
                if (it.isNotBlank()) {
                    chain.request().newBuilder()
                            .header("Authorization", "Bearer $it")
                            .build()
                } else {
                    chain.request()
                }
            } ?: chain.request()

            chain.proceed(newRequest)
        })

        clientBuilder.build()
    }
    val regions = mutableListOf<Region>()
    /**
     * Single-top: navigating to the destination already on top reuses it instead of stacking a
     * second copy; the drawer's notifications, profiles, settings and subscriptions items use it,
     * and so do the sign-in resets.
     */
    @JvmField val navOptions = NavOptions.Builder().setLaunchSingleTop(true).build()

    /**
     * A held non-blank apiToken answers at once; otherwise this falls into authenticate, which
     * blocks on a server exchange whenever a Google token is present, so calls from
     * updateLoginMenu can wait on the network.
     */
    fun isLoggedIn() : Boolean =
        if (!apiToken.isNullOrBlank())
            true
        else
            authenticate()

    /**
     * Opens the notice list with the query saved in preferences. With clearBackStack, the sign-in
     * screen and everything above it are popped first so back cannot return there; without a
     * navigation host nothing happens.
     */
    fun openNotices(clearBackStack: Boolean) {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val nav = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
        if (clearBackStack && nav != null) {
            nav.popBackStack(R.id.signInFragment, true)
        }

        if (nav != null) {
            val args = SearchQuery.fromPreferences(pref)
            val bundle = bundleOf(Pair("SEARCH_QUERY", args))
            nav.navigate(R.id.noticesFragment, bundle, null)
        }
    }

    fun updateAccountHeader(account : GoogleSignInAccount?)
    {
        // Index 0 is the first header view of the drawer; the two lookups below fail fast with a
        // NullPointerException naming the missing resource.
        val headerView = binding.navigationView.getHeaderView(0)
        val emailView = headerView.findViewById<TextView>(R.id.nav_header_email)
            ?: throw NullPointerException("Missing required view with ID: " + headerView.resources.getResourceName(R.id.nav_header_email))
        val nameView = headerView.findViewById<TextView>(R.id.nav_header_name)
            ?: throw NullPointerException("Missing required view with ID: " + headerView.resources.getResourceName(R.id.nav_header_name))
        // A signed-in account fills the header and supplies a fresh googleToken. Null shows the
        // welcome texts and clears googleToken, so a later authenticate only reports whether an
        // apiToken is already held.
        if (account != null) {
            nameView.text = account.displayName
            emailView.text = account.email
            googleToken = account.idToken
        } else {
            nameView.setText(R.string.welcome_heading)
            emailView.setText(R.string.welcome_help_text)
            googleToken = null
        }
    }

    /**
     * Reads the system setting "firebase.test.lab"; Boolean.valueOf returns true only for "true"
     * in any letter case, and a missing setting (null) gives false.
     */
    fun isRunningInFirebaseTest(): Boolean {
        val testLabSetting = java.lang.Boolean.valueOf(
            Settings.System.getString(
                contentResolver,
                "firebase.test.lab"
            )
        )
        return testLabSetting
    }

    /**
     * Does nothing unless googleToken is set, and always returns whether apiToken is non-null, so
     * a token held from earlier still counts as logged in. With a Google token it exchanges it on
     * an IO coroutine while blocking the caller, copies the account's roles, subscriptions, token
     * and email setting, hashes the email for analytics, starts the notification batch fetch and
     * registers the messaging token. Any exception is logged and shown as a snackbar.
     */
    fun authenticate(): Boolean {
        googleToken?.let {
            val pref = PreferenceManager.getDefaultSharedPreferences(this)
            // Set before the exchange, so it stays true even when the server returns no account.
            wasLoggedIn = true
            val noticeSystem = when {
                    // The "enable_debtorhub" preference chooses DEBTORHUB; absent or false chooses
                    // TELNOFEN.
                    pref.getBoolean("enable_debtorhub", false) -> NoticeSystem.DEBTORHUB
                    else -> NoticeSystem.TELNOFEN
                }
            try {
                // Creates the data source when authenticate runs before onCreate has assigned it,
                // for example from a request made through okHttpClient.
                if (!this::subscriptions.isInitialized) {
                    subscriptions = SubscriptionDataSource(okHttpClient, this)
                }

                // runBlocking holds the calling thread until the IO coroutine returns; a null
                // account means the exchange gave no account for this token.
                val account = runBlocking {
                    async(Dispatchers.IO) {
                            subscriptions.authenticateWithGoogleToken(it, noticeSystem)
                    }.await()
                }
                // A failed exchange drops the Google token, so later calls return early instead of
                // repeating it; the safe calls below also set roles, subscribedTo and apiToken to
                // null.
                if (account == null) {
                    googleToken = null
                }

                roles = account?.roles?.toTypedArray()
                subscribedTo = account?.subscriptions?.toTypedArray()
                apiToken = account?.token
                if (account != null) {
                    // Copies the server's email_notifications flag into preferences only when it
                    // differs; apply() writes in the background.
                    val savedPref = pref.getBoolean("email_notifications", false)
                    if (savedPref != account.emailNotifications) {
                        val editor = pref.edit()
                        editor.putBoolean("email_notifications", account.emailNotifications)
                        editor.apply()
                    }
                }
                // SHA-256 always yields 32 bytes, and "%02x" prints each byte as two lowercase hex
                // digits (0x0a gives "0a", -1 gives "ff"), so the hash is 64 characters.
                val userIdHash = account?.email?.let { email ->
                    var sb = ""
                    val bytes = MessageDigest.getInstance("SHA-256").digest(email.toByteArray())
                    for (byte in bytes) {
                        sb += "%02x".format(byte)
                    }
                    sb
                }

                this.userIdHash = userIdHash

                // Only the hash, not the email, becomes the user id for Analytics and Crashlytics.
                if (userIdHash != null) {
                    analytics?.setUserId(userIdHash)
                    FirebaseCrashlytics.getInstance().setUserId(userIdHash)
                }

                // Runs only once an API token exists; launch starts on the main scope and
                // withContext moves the batch fetch to the IO dispatcher, and onDestroy cancels it
                // if it is still running.
                apiToken?.let {
                    launch {
                        withContext(Dispatchers.IO) {
                            notificationBatchService(this@MainActivity, 1, BuildConfig.VERSION_CODE, NoticeSystem.BOTH)
                        }
                    }
                }

                // Requests the Firebase Messaging token; NoticeTokenListener receives it together
                // with the preferences, and failures go to InstanceIdFailureListener.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(NoticeTokenListener(this, pref)).addOnFailureListener(InstanceIdFailureListener.INSTANCE)
            }  catch (ex : Exception) {
                FirebaseCrashlytics.getInstance().log("MainActivity.FirebaseInstanceId. Error: $ex")
                FirebaseCrashlytics.getInstance().recordException(ex)

                Snackbar.make(navigationView, R.string.generic_error, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, NoOpClickListener.INSTANCE)
                        .show()
            }
        }

        return apiToken != null
    }

    /**
     * Shows the progress dialog, then getResult throws ApiException if the Google task failed. On
     * success the header update stores the new googleToken, and the notice list opens unless the
     * re-login flag is set, in which case updateLoginMenu runs authenticate through isLoggedIn. On
     * failure the header is reset and navigateAfterLogin chooses the screen.
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            progressDialog.show()
            val account = completedTask.getResult(ApiException::class.java)
            updateAccountHeader(account)
            wasLoggedIn = true
            if (!recentlyLoggedIn) {
                openNotices(true)
            } else {
                updateLoginMenu()
            }
        } catch (ex: ApiException) {
            FirebaseCrashlytics.getInstance().log("MainActivity.signInResult:failed code=${ex.statusCode}")
            FirebaseCrashlytics.getInstance().recordException(ex)

            updateAccountHeader(null)

            navigateAfterLogin()
        }

        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Handles three intent sources in turn: a search action, a view action carrying a URI, and
     * notification extras. One intent can match both an action branch and an extras branch, and
     * then both navigations run.
     */
    fun handleIntent(intent: Intent?) {
        when {
            intent?.action == Intent.ACTION_SEARCH -> {
                recentlyLoggedIn = true
                // Blank queries are ignored; others are saved to the recent-suggestions provider
                // named by the authority string before the search runs.
                intent.getStringExtra(SearchManager.QUERY)?.also { query ->
                    if (query.isNotBlank()) {
                        val pref = PreferenceManager.getDefaultSharedPreferences(this)
                        SearchRecentSuggestions(this, "app.telnofen.search.SearchSuggestionsProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                                .saveRecentQuery(query, null)
                        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                            // With download_all_notices false and download_full_notices false,
                            // this asks for 20 results per page with summaries only; turning
                            // download_all_notices on sets count to 0. The query covers all
                            // statuses, sorted by closing date, ascending.
                            val args = SearchQuery(
                                count = when (pref.getBoolean("download_all_notices", false)) {
                                    true -> 0
                                    else -> 20
                                },
                                direction = SortOrder.ASC,
                                favourites = false,
                                noticeStatus = NoticeStatus.ALL,
                                region = null,
                                notificationBatchId = 0L,
                                offset = 0,
                                orderBy = NoticeSorting.CLOSING,
                                noticeType = null,
                                summaryOnly = !pref.getBoolean("download_full_notices", false),
                                text = query
                            )

                            val bundle = bundleOf(Pair("SEARCH_QUERY", args))
                            it.navigate(R.id.noticesFragment, bundle, null)
                        }
                    }
                }
            }
            intent?.action == Intent.ACTION_VIEW -> {
                recentlyLoggedIn = true
                // The last path segment of the URI is passed whole as NOTICE_TITLE_AND_ID; a path
                // of /n/abc-42 passes "abc-42".
                intent.data?.lastPathSegment?.also { query ->
                    if (query.isNotBlank()) {
                        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                            val args = intent.data?.lastPathSegment
                            val bundle = bundleOf(Pair("NOTICE_TITLE_AND_ID", args))
                            it.navigate(R.id.noticeDetailsFragment, bundle, null)
                        }
                    }
                }
            }
        }
        // Reads a long extra first, then falls back to parsing the string extra "NOTICEID": "42"
        // gives 42, and "x" or a missing extra leaves 0. A null intent also gives 0.
        var noticeId = intent?.getLongExtra("NOTICE_ID", 0) ?: 0
        if (noticeId == 0L) {
            intent?.getStringExtra("NOTICEID")?.toLongOrNull()?.let {
                noticeId = it
            }
        }

        // Same two-step read for the batch id, from the long extra or else the string extra
        // "NOTIFICATIONBATCHID".
        var notificationBatchId = intent?.getLongExtra("NOTIFICATION_BATCH_ID", 0) ?: 0
        if (notificationBatchId == 0L) {
            intent?.getStringExtra("NOTIFICATIONBATCHID")?.toLongOrNull()?.let {
                notificationBatchId = it
            }
        }
        // Any nonzero batch id empties the notice cache, so cached notices are not served
        // afterward; a negative id still empties it but opens no screen below.
        if (notificationBatchId != 0L) {
            synchronized(noticeCache) {
                noticeCache.lru.evictAll()
            }
        }
        when {
            // The notice id is checked first, so an intent carrying both ids opens only the notice
            // details.
            noticeId > 0 -> {
                recentlyLoggedIn = true
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                    val args = noticeId
                    val bundle = bundleOf(Pair("NOTICE_ID", args))
                    it.navigate(R.id.noticeDetailsFragment, bundle, null)
                }
            }
            notificationBatchId > 0 -> {
                recentlyLoggedIn = true
                val nav = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
                val pref = PreferenceManager.getDefaultSharedPreferences(this)
                // Pops the sign-in screen and everything above it so back from the batch list does
                // not return to sign-in.
                nav?.popBackStack(R.id.signInFragment, true)

                if (nav != null) {
                    // The same paging and summary rules as the search query, restricted to the
                    // batch id and with no search text.
                    val args = SearchQuery(
                        count = when (pref.getBoolean("download_all_notices", false)) {
                            true -> 0
                            else -> 20
                        },
                        direction = SortOrder.ASC,
                        favourites = false,
                        noticeStatus = NoticeStatus.ALL,
                        region = null,
                        notificationBatchId = notificationBatchId,
                        offset = 0,
                        orderBy = NoticeSorting.CLOSING,
                        noticeType = null,
                        summaryOnly = !pref.getBoolean("download_full_notices", false),
                        text = null
                    )
                    val bundle = bundleOf(Pair("SEARCH_QUERY", args))
                    nav.navigate(R.id.noticesFragment, bundle, null)
                }
            }
        }
    }

    /**
     * Returns false until authenticate has loaded roles.
     */
    fun hasRole(role: String) : Boolean = roles?.contains(role) ?: false

    /**
     * A null or empty sku asks whether any subscription exists at all. With subscribedTo = ["a"],
     * null gives true, "a" gives true and "b" gives false; with subscribedTo null, every call
     * gives false.
     */
    fun hasSubscription(sku: String?) : Boolean =
        when {
            sku.isNullOrEmpty() -> subscribedTo?.isEmpty() == false
            else -> subscribedTo?.contains(sku) ?: false
        }

    fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token, so the keyboard closes whichever view holds focus.
        inputManager.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
    }

    /**
     * true swaps the drawer's hamburger icon for the up arrow; syncState redraws the indicator to
     * match.
     */
    fun updateNavigationIcon(isBackArrow: Boolean) {
        toggle.isDrawerIndicatorEnabled = !isBackArrow

        supportActionBar?.setDisplayHomeAsUpEnabled(isBackArrow)
        toggle.syncState()
    }

    /**
     * A session that had logged in and is not a re-login is sent back to a single sign-in screen:
     * the existing one is popped, then pushed again single-top, and wasLoggedIn is cleared.
     * Otherwise the same reset happens only when the current destination's label is
     * "fragment_signin"; on any other screen just the menu is refreshed.
     */
    fun navigateAfterLogin() {
        val nav = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
        when {
            !recentlyLoggedIn && wasLoggedIn -> {
                if (nav != null) {
                    nav.popBackStack(R.id.signInFragment, true)
                    nav.navigate(R.id.signInFragment, null, navOptions)
                }

                wasLoggedIn = false
            }
            else -> {
                when (nav?.currentDestination?.label) {
                    "fragment_signin" -> {
                        nav?.popBackStack(R.id.signInFragment, true)
                        nav?.navigate(R.id.signInFragment, null, navOptions)

                        wasLoggedIn = false
                    }
                    else -> updateLoginMenu()
                }
            }
        }
    }

    /**
     * Sets one of three menu states. Logged out: only login is visible and the logged-in group is
     * disabled. Logged in without any subscription: subscribe and logout are visible and the
     * overlay holding the banner ad is shown. Subscribed: subscriptions and logout are visible and
     * the overlay is hidden.
     */
    fun updateLoginMenu() {
        when {
            !isLoggedIn() -> {
                navigationView.menu.findItem(R.id.nav_login).isVisible = true
                navigationView.menu.setGroupEnabled(R.id.nav_logged_in, false)
                navigationView.menu.findItem(R.id.nav_subscribe).isVisible = false
                navigationView.menu.findItem(R.id.nav_subscriptions).isVisible = false
                navigationView.menu.findItem(R.id.nav_logout).isVisible = false
                binding.overlayLayout.visibility = View.GONE
            }
            !hasSubscription(null) -> {
                navigationView.menu.findItem(R.id.nav_login).isVisible = false
                navigationView.menu.setGroupEnabled(R.id.nav_logged_in, true)
                navigationView.menu.findItem(R.id.nav_subscribe).isVisible = true
                navigationView.menu.findItem(R.id.nav_subscriptions).isVisible = false
                navigationView.menu.findItem(R.id.nav_logout).isVisible = true
                binding.overlayLayout.visibility = View.VISIBLE
            }
            else -> {
                navigationView.menu.findItem(R.id.nav_login).isVisible = false
                navigationView.menu.setGroupEnabled(R.id.nav_logged_in, true)
                navigationView.menu.findItem(R.id.nav_subscribe).isVisible = false
                navigationView.menu.findItem(R.id.nav_subscriptions).isVisible = true
                navigationView.menu.findItem(R.id.nav_logout).isVisible = true
                binding.overlayLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Logs every result to Crashlytics; only RC_SIGN_IN is handled, by turning the result intent
     * into a sign-in task.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        FirebaseCrashlytics.getInstance().log("MainActivity.onActivityResult: $requestCode:$resultCode$:${data.toString()}")

        when (requestCode) {
            RC_SIGN_IN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    /**
     * An open drawer takes the back press and only closes. Otherwise the normal back runs and the
     * hamburger icon comes back.
     */
    override fun onBackPressed() {
        when {
            binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> binding.drawerLayout.closeDrawer(GravityCompat.START)
            else -> {
                super.onBackPressed()
                updateNavigationIcon(false)
            }
        }
    }

    /**
     * Every drawer item closes the drawer and reports the selection as handled.
     */
    fun onNavigationItemSelected(item: MenuItem, pref: SharedPreferences): Boolean {
        // Hides the keyboard before any navigation, so it does not stay open over the new screen.
        hideKeyboard()
        when (item.itemId) {
            // Favourites use the same paging and summary rules as a search, with favourites set to
            // true.
            R.id.nav_favourites -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                    val args = SearchQuery(
                        count = when (pref.getBoolean("download_all_notices", false)) {
                            true -> 0
                            else -> 20
                        },
                        direction = SortOrder.ASC,
                        favourites = true,
                        noticeStatus = NoticeStatus.ALL,
                        region = null,
                        notificationBatchId = 0L,
                        offset = 0,
                        orderBy = NoticeSorting.CLOSING,
                        noticeType = null,
                        summaryOnly = !pref.getBoolean("download_full_notices", false),
                        text = null
                    )
                    val bundle = bundleOf(Pair("SEARCH_QUERY", args))
                    it.navigate(R.id.noticesFragment, bundle, null)
                }
            }
            // The same query restricted to the FUTUREOPPORTUNITY status.
            R.id.nav_future_opportunities -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                    val args = SearchQuery(
                        count = when (pref.getBoolean("download_all_notices", false)) {
                            true -> 0
                            else -> 20
                        },
                        direction = SortOrder.ASC,
                        favourites = false,
                        noticeStatus = NoticeStatus.FUTUREOPPORTUNITY,
                        region = null,
                        notificationBatchId = 0L,
                        offset = 0,
                        orderBy = NoticeSorting.CLOSING,
                        noticeType = null,
                        summaryOnly = !pref.getBoolean("download_full_notices", false),
                        text = null
                    )
                    val bundle = bundleOf(Pair("SEARCH_QUERY", args))
                    it.navigate(R.id.noticesFragment, bundle, null)
                }
            }
            // The dialog is already showing when the sign-in screen opens; handleSignInResult
            // dismisses it.
            R.id.nav_login -> {
                progressDialog.show()
                val signInIntent = googleSignInClient.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
            R.id.nav_logout -> {
                // SignOutCompleteListener receives this activity once Google sign-out finishes.
                googleSignInClient.signOut().addOnCompleteListener(SignOutCompleteListener(this))
            }
            R.id.nav_notifications -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                    // The query is built with 20, DESC and 0 and passed as
                    // NOTIFICATION_BATCH_QUERY.
                    val args = NotificationBatchQuery(20, SortOrder.DESC, 0)
                    val bundle = bundleOf(Pair("NOTIFICATION_BATCH_QUERY", args))
                    it.navigate(R.id.notificationsFragment, bundle, navOptions)
                }
            }
            R.id.nav_open_tenders -> openNotices(false)
            R.id.nav_profiles -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
                    ?.navigate(R.id.profilesFragment, null, navOptions)
            }
            // Navigates without navOptions, unlike profiles and settings, so this destination is
            // not single-top.
            R.id.nav_search -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
                    ?.navigate(R.id.searchFragment, null, null)
            }
            R.id.nav_settings -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
                    ?.navigate(R.id.settingsFragment, null, navOptions)
            }
            R.id.nav_subscribe -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                    // Both subscription items open the same fragment; SUBSCRIBE true or false is
                    // the only difference.
                    val bundle = bundleOf(Pair("SUBSCRIBE", true))
                    it.navigate(R.id.subscriptionsFragment, bundle, navOptions)
                }
            }
            R.id.nav_subscriptions -> {
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()?.let {
                    val bundle = bundleOf(Pair("SUBSCRIBE", false))
                    it.navigate(R.id.subscriptionsFragment, bundle, navOptions)
                }
            }
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The theme is set before super.onCreate so it applies to the inflated views. Setup then runs
     * in order: layout, data collection switches, notification channel, banner ad, consent
     * request, the HTTP-backed managers, drawer, dialog and sign-in client. After that come the
     * launching intent, state restore, the Play services and billing check, and the first menu
     * update.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        // Lets the layout draw behind the status bar while keeping insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = MainLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)

        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // Obtain the FirebaseAnalytics instance.
        val enableAnalytics = pref.getBoolean("enable_analytics", true)
        analytics = FirebaseAnalytics.getInstance(this)
        // Analytics and Crashlytics each follow their own preference, both on by default;
        // performance monitoring follows the analytics preference.
        analytics?.setAnalyticsCollectionEnabled(enableAnalytics)
        val enableCrashReporting = pref.getBoolean("enable_crash_reporting", true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableCrashReporting)
        FirebasePerformance.getInstance().isPerformanceCollectionEnabled = enableAnalytics

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O (API 26); creating the same id again on later
            // launches does not add a second channel.
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                    NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_HIGH))
        }

        MobileAds.initialize(this)
        // A banner-sized ad reuses the overlay's layout parameters with horizontal centering
        // added.
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.layoutParams = RelativeLayout.LayoutParams(binding.overlayLayout.layoutParams).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        // Test lab runs use a different ad unit id from other runs.
        if (isRunningInFirebaseTest()) {
            adView.adUnitId = "ca-app-pub-3940256099942544/6300978111"
        } else {
            adView.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        }

        // The banner lives inside the overlay, so updateLoginMenu shows it only to logged-in users
        // without a subscription.
        binding.overlayLayout.addView(adView)
        adView.loadAd(AdRequest.Builder().build())

        // Request a consent info update; test lab runs use EEA debug settings
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        val consentRequestParameters = when {
            isRunningInFirebaseTest() -> {
                val consentDebugSettings = ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDeviceHashedId("10D778314A2657C667352F2D8ADBF741")
                    .addTestDeviceHashedId("854713739AB4F734BC6C2C79F65DEE83")
                    .addTestDeviceHashedId("7427C307DA83C785D0C0C94687CF071C")
                    .addTestDeviceHashedId("0DF05A80EC53C9A0ECE93DA9BBB8E584")
                    .addTestDeviceHashedId("D3D5400203AE8EE6DAFA3594D4B7F9C3")
                    .addTestDeviceHashedId("6A74C7BCCD1B9FC0EC20438895525402")
                    .addTestDeviceHashedId("0D773125676F502C354AAE636013CF3F")
                    .build()
                ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(consentDebugSettings)
                    .build()
            }
            else -> {
                ConsentRequestParameters.Builder()
                    .build()
            }
        }

        // Results go to ConsentInfoUpdateListener with this activity; errors go to
        // EmptyConsentListener.
        consentInformation?.requestConsentInfoUpdate(this, consentRequestParameters, ConsentInfoUpdateListener(this), EmptyConsentListener.INSTANCE)

        // Init favourites and subscriptions manager
        favourites = Favourites(okHttpClient)
        // Both managers share okHttpClient, so their requests carry the same user agent, token and
        // 401 handling.
        subscriptions = SubscriptionDataSource(okHttpClient, this)

        fab = binding.appBar.fab
        fab.setOnClickListener(SearchNavigateListener(this))

        toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.appBar.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        // Handles toolbar navigation clicks while the back arrow is shown in place of the
        // hamburger icon.
        toggle.setToolbarNavigationClickListener(NavDrawerToggleListener(this))
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        mainLayout = binding.appBar.coordinator
        navigationView = binding.navigationView
        toolbar = binding.appBar.toolbar

        // The listener receives the preferences as they stand now, and onNavigationItemSelected
        // reads query settings from that instance.
        navigationView.setNavigationItemSelectedListener(NavigationItemListener(this, pref))

        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(R.layout.loading_dialog)
        progressDialog = dialogBuilder.create()

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // Runs before saved state is restored, so navigation from the launching intent happens
        // with tokens that may still be empty.
        handleIntent(intent)

        // Restores each field only when it is still empty, so a value already set in this onCreate
        // is kept; wasLoggedIn is always replaced, and it becomes false when the key is absent.
        savedInstanceState?.let { bundle ->
            if (roles.isNullOrEmpty()) {
                roles = bundle.getStringArray("ROLES")
            }

            if (subscribedTo.isNullOrEmpty()) {
                subscribedTo = bundle.getStringArray("SUBSCRIBED_TO")
            }

            if (apiToken.isNullOrBlank()) {
                apiToken = bundle.getString("API_TOKEN")
            }

            if (googleToken.isNullOrBlank()) {
                googleToken = bundle.getString("GOOGLE_TOKEN")
            }

            wasLoggedIn = bundle.getBoolean("WAS_LOGGED_IN")
        }

        // When Play services is available, the billing subscription feature is checked. A
        // disconnected billing service starts a connection if the client is not ready, and
        // errorCode stays SUCCESS. Any other non-OK code becomes SERVICE_VERSION_UPDATE_REQUIRED.
        // When Play services itself is unavailable, its own status is used.
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this)
        var errorCode = ConnectionResult.SUCCESS
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            val responseCode = subscriptions.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode
            if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                if (!subscriptions.billingClient.isReady) {
                    subscriptions.billingClient.startConnection(subscriptions)
                }
                errorCode = playServicesStatus
            } else if (responseCode != BillingClient.BillingResponseCode.OK) {
                errorCode = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
            }
        } else {
            errorCode = playServicesStatus
        }

        // Only errors the user can resolve show the Play services dialog, with request code 9000;
        // other errors pass silently.
        if (errorCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(errorCode)) {
                googleApiAvailability.getErrorDialog(this, errorCode, 9000)?.show()
            }
        }

        // With no API token after restore, navigateAfterLogin may move the user to the sign-in
        // screen.
        updateLoginMenu()

        if (apiToken.isNullOrBlank()) {
            navigateAfterLogin()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        // Kept so the menu can be reached after creation.
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels MainScope, stopping any batch fetch that authenticate launched.
        cancel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent rather than the one that started the
        // activity.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Home acts as back and the settings action opens settings single-top; in both cases the
     * result still comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        hideKeyboard()
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.action_settings) {
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
                ?.navigate(R.id.settingsFragment, null, navOptions)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The array checks skip only empty arrays, so a null array is written as null; the tokens are
     * always written, null included.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (roles?.isEmpty() != true) {
            outState.putStringArray("ROLES", roles)
        }

        if (subscribedTo?.isEmpty() != true) {
            outState.putStringArray("SUBSCRIBED_TO", subscribedTo)
        }

        outState.putString("API_TOKEN", apiToken)

        outState.putString("GOOGLE_TOKEN", googleToken)

        outState.putBoolean("WAS_LOGGED_IN", wasLoggedIn)
    }

    /**
     * The last Google account refreshes the header and googleToken. Without an API token,
     * authenticate runs: if it fails, a silent sign-in reports to GoogleSignInListener; if it
     * succeeds, the notice list opens unless this is a re-login. With a token already held, the
     * list opens only when neither flag is set.
     */
    override fun onStart() {
        super.onStart()

        val account = GoogleSignIn.getLastSignedInAccount(this)
        updateAccountHeader(account)

        if (apiToken.isNullOrBlank()) {
            if (!authenticate()) {
                val task = googleSignInClient.silentSignIn()
                task.addOnCompleteListener(GoogleSignInListener(this))
            } else if (!recentlyLoggedIn) {
                openNotices(true)
            }
        } else if (!recentlyLoggedIn && !wasLoggedIn) {
            openNotices(true)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun showConsentForm() {
        // ConsentFormLoadedListener receives this activity when the form loads; load errors go to
        // NoOpConsentErrorListener.
        UserMessagingPlatform.loadConsentForm(this, ConsentFormLoadedListener(this), NoOpConsentErrorListener.INSTANCE)
    }

    /**
     * Both overloads pass the intent through toSearchIntent, including launches from the
     * authenticator and from the drawer's login item.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(toSearchIntent(intent), requestCode)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(toSearchIntent(intent), requestCode, options)
    }

    /**
     * A web-search intent with query "roads" becomes an ACTION_SEARCH intent aimed at MainActivity
     * with the same "roads" query, which handleIntent treats as an in-app search. Any other
     * intent, or null, passes through unchanged.
     */
    fun toSearchIntent(intent: Intent?) : Intent? {
        return when {
                intent?.action == Intent.ACTION_WEB_SEARCH -> Intent(Intent.ACTION_SEARCH).apply {
                    component = ComponentName(this@MainActivity, MainActivity::class.java)
                    putExtra(SearchManager.QUERY, intent.getStringExtra(SearchManager.QUERY))
                }
                else -> intent
            }
    }
}
