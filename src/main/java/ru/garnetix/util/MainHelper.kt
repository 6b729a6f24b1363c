/*
 * Runs start-up checks for the main activity: an update check against the server version, the
 * theme choice on first launch, and a rating prompt chain. Each check reads and writes flags in
 * the Preferences singleton and shows dialogs through the activity's fragment manager. The version
 * request runs on the io scheduler and delivers on the main thread. Its subscription goes into the
 * shared CompositeDisposable, so clearing that container cancels a pending check.
 */
package ru.garnetix.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.garnetix.Garnetix
import ru.garnetix.R
import ru.garnetix.activity.GarnetixActivity
import ru.garnetix.dialog.UpdateDialog
import ru.garnetix.migration.common.dialog.TwoButtonsDialog
import ru.garnetix.migration.data.RepositoryImpl
import ru.garnetix.migration.entity.retrofit.request.VersionRequest
import ru.garnetix.migration.entity.retrofit.response.VersionResponse
import ru.garnetix.preferences.Preferences

class MainHelper(private val context: GarnetixActivity, val compositeDisposable: CompositeDisposable) {
    fun checkVersion() {
        // An error reply or a failed request leads to no dialog.
        compositeDisposable.add(
            RepositoryImpl.getInstance()
                .apiLoadVersion(VersionRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (!it.isError) {
                            detectUpdateDialogType(it.data)
                        }
                    },
                    {
                    }
                )
        )
    }

    /**
     * Only acts when the server version is above 143. A critical version shows the blocking dialog
     * every time. Otherwise a version not yet stored shows the dialog once and is stored; for
     * example, server 150 with stored 149 shows it and stores 150. On the next call the third
     * branch shows it again only while isUpdateDialogShown is false.
     */
    private fun detectUpdateDialogType(data: VersionResponse.Data) {
        // 143 is the version code of this build
        if (143 < data.version) {
            when {
                data.critical -> {
                    showUpdateDialog(true)
                }
                Preferences.getInstance().lastUpdateVersion != data.version -> {
                    showUpdateDialog(false)
                    Preferences.getInstance().lastUpdateVersion = data.version
                }
                !Preferences.getInstance().isUpdateDialogShown -> {
                    Preferences.getInstance().lastUpdateVersion = data.version
                    showUpdateDialog(false)
                }
            }
        }
    }

    private fun showUpdateDialog(critical: Boolean) {
        val dialog = UpdateDialog()
        val bundle = Bundle()
        // The dialog gets the critical flag through its arguments under the "critical" key.
        bundle.putBoolean("critical", critical)
        dialog.arguments = bundle
        dialog.show(context.supportFragmentManager, "UpdateDialog")
    }

    /**
     * Only on the first launch, the app theme is copied from the activity's current dark-mode
     * state; the flag is then cleared so later launches keep the stored theme.
     */
    fun setupFirstLaunch() {
        if (Preferences.getInstance().isFirstLaunch) {
            if (context.isDarkThemeOn()) {
                RepositoryImpl.getInstance().setDarkTheme()
            } else {
                RepositoryImpl.getInstance().setLightTheme()
            }
            Preferences.getInstance().setNotFirstLaunch()
        }
    }

    fun detectNeedShowRateDialog() {
        val daysFromLastShow = Preferences.getInstance().daysFromLastShow
        // The first prompt needs at least 3 days since the last show and at least 10 launches. It
        // is marked as shown before display, so this branch fires once.
        if (!Preferences.getInstance().isRatingDialogShown && daysFromLastShow >= 3 && Preferences.getInstance().launchTimes >= 10) {
            Preferences.getInstance().setRatingDialogWasShown(true)
            showAppRateDialog()
        }
        // A user who answered No is asked again once 62 or more days have passed. This check is
        // separate from the first one, so both can show a dialog in the same call.
        if (daysFromLastShow >= 62 && Preferences.getInstance().isUserNoReview) {
            showAppRateDialog()
        }
    }

    private fun showAppRateDialog() {
        val dialog = TwoButtonsDialog.Builder()
            .title(Garnetix.getStr(R.string.ask_head))
            .negativeText(Garnetix.getStr(R.string.no))
            .negativeAction {
                // No stores the user's refusal, which makes them eligible for the 62-day re-ask,
                // and then offers to send a letter.
                Preferences.getInstance().setUserChooseNoReview(true)
                showLetterDialog()
            }
            .positiveText(Garnetix.getStr(R.string.yes))
            .positiveAction {
                showLikeDialog()
            }
            .build()
        dialog.show(context.supportFragmentManager, "TwoButtonsDialog")
    }

    private fun showLetterDialog() {
        val dialog = TwoButtonsDialog.Builder()
            .title(Garnetix.getStr(R.string.head_send_letter))
            .negativeText(Garnetix.getStr(R.string.no))
            .positiveText(Garnetix.getStr(R.string.yes))
            .positiveAction {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(Garnetix.getStr(R.string.sendTo)))
                i.putExtra(Intent.EXTRA_SUBJECT, Garnetix.getStr(R.string.subject))
                // Opens a chooser for a plain-text send with the recipient and subject taken from
                // resources; No has no action here.
                ContextCompat.startActivity(context, Intent.createChooser(i, null), null)
            }
            .build()
        dialog.show(context.supportFragmentManager, "TwoButtonsDialog")
    }

    private fun showLikeDialog() {
        val dialog = TwoButtonsDialog.Builder()
            .title(Garnetix.getStr(R.string.like_head))
            .negativeText(Garnetix.getStr(R.string.text_cancel_like))
            .negativeAction { }
            .positiveText(Garnetix.getStr(R.string.ok))
            .positiveAction {
                // Accepting clears the no-review flag, which stops the 62-day re-ask.
                Preferences.getInstance().setUserChooseNoReview(false)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("market://details?id=" + context.packageName)
                // Without an app for the market: URI, ActivityNotFoundException is caught and
                // nothing else happens.
                try {
                    ContextCompat.startActivity(context, i, null)
                } catch (e: ActivityNotFoundException) {
                }
            }
            .build()
        dialog.show(context.supportFragmentManager, "TwoButtonsDialog")
    }
}
