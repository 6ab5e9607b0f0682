/*
 * Shows the seven stamp badges and colours in each one whose flag is true in the default shared
 * preferences. The user can clear all the stamps through a confirmation dialog. onCreate reads the
 * flags once and swaps in the coloured images. It shows the reset button if at least one stamp is
 * set. When all seven are set and the raffle-entered flag is not, it schedules a half-second
 * delayed launch of the raffle form. That launch goes through a handler that onDestroy cancels.
 * The dialog's accept callback writes every flag back to false and sets the grey images again.
 */
package edu.torvomex.aupassport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class StampsActivity extends AppCompatActivity implements ResetDialog.ResetDialogListener
{
    private ImageView m_artBadgeView;
    private ImageView m_communicationBadgeView;
    private ImageView m_eflBadgeView;
    private ImageView m_hapBadgeView;
    private ImageView m_musicBadgeView;
    private ImageView m_socialBadgeView;
    private ImageView m_pamplinBadgeView;

    private Button m_resetButton;

    /**
     * Built with no looper argument, so it binds to the looper of the thread constructing the
     * activity and the delayed redirect runs on that thread.
     */
    private Handler m_redirectHandler = new Handler();

    // Handles redirecting the user to the referral form if all stamps have been collected
    private Runnable redirectRunnable = new Runnable()
    {
        public void run()
        {
            LoadReferralForm();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamps);

        m_artBadgeView = findViewById(R.id.badge_view_art);
        m_communicationBadgeView = findViewById(R.id.badge_view_comm);
        m_eflBadgeView = findViewById(R.id.badge_view_efl);
        m_hapBadgeView = findViewById(R.id.badge_view_hap);
        m_musicBadgeView = findViewById(R.id.badge_view_music);
        m_socialBadgeView = findViewById(R.id.badge_view_social);
        m_pamplinBadgeView = findViewById((R.id.badge_view_pamplin));

        m_resetButton = findViewById(R.id.resetButton);

        // A flag set to true shows the collected stamp image; flags come from stored preferences
        boolean art;
        boolean comm;
        boolean efl;
        boolean hap;
        boolean music;
        boolean social;
        boolean pamplin;

        SharedPreferences defaults = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Each key is a string resource, and an absent key reads as false, so a stamp never
        // scanned shows as not earned.
        art = defaults.getBoolean(getString(R.string.qrArt), false);
        comm = defaults.getBoolean(getString(R.string.qrComm), false);
        efl = defaults.getBoolean(getString(R.string.qrEFL), false);
        hap = defaults.getBoolean(getString(R.string.qrHAP), false);
        music = defaults.getBoolean(getString(R.string.qrMusic), false);
        social = defaults.getBoolean(getString(R.string.qrSocial), false);
        pamplin = defaults.getBoolean(getString(R.string.qrPamplin), false);


        // Only the art branch can set allEarned to true, and every later unset flag clears it, so
        // the art check must stay first. Example: art true sets it true, then efl false sets it
        // false. If art is false it is never set, so allEarned ends true only when all seven flags
        // are true.
        boolean anyEarned = false, allEarned = false;
        if(art)
        {
            m_artBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_art));
            anyEarned = true;
            allEarned = true;
        }

        if(comm)
        {
            m_communicationBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_communication));
            anyEarned = true;
        }
        else
        {
            allEarned = false;
        }

        if(efl)
        {
            m_eflBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_efl));
            anyEarned = true;
        }
        else
        {
            allEarned = false;
        }

        if(hap)
        {
            m_hapBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_history));
            anyEarned = true;
        }
        else
        {
            allEarned = false;
        }

        if(music)
        {
            m_musicBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_music));
            anyEarned = true;
        }
        else
        {
            allEarned = false;
        }

        if(social)
        {
            m_socialBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_social));
            anyEarned = true;
        }
        else
        {
            allEarned = false;
        }

        if(pamplin)
        {
            m_pamplinBadgeView.setImageDrawable(getResources().getDrawable((R.drawable.badge_pamplin)));
            anyEarned = true;
        }
        else
        {
            allEarned = false;
        }

        // The reset button is visible only when there is at least one stamp to clear.
        if(anyEarned)
        {
            m_resetButton.setVisibility(View.VISIBLE);
        }
        else
        {
            m_resetButton.setVisibility(View.GONE);
        }

        if(allEarned)
        {
            // Check if the user has already entered the raffle
            boolean hasEntered = defaults.getBoolean(getString(R.string.hasRaffleBeenEntered), false);

            // A reset does not clear this flag, so a user who has entered once is not redirected
            // again even after recollecting every stamp.
            if(!hasEntered)
            {
                // A delay is added so the screen has time to animate in before launching the raffle form
                m_redirectHandler.postDelayed(redirectRunnable, 500); //For Raffle Processing
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes a still-pending redirect so the raffle form is not launched after this screen
        // has been destroyed, for example when the user leaves within the half-second delay.
        m_redirectHandler.removeCallbacks(redirectRunnable);
    }

    public void resetBtnClicked(View source)
    {
        // Launch confirm dialog
        FragmentManager fm = getSupportFragmentManager();
        // The dialog's accept and cancel buttons call back into onAcceptBtnPressed and
        // onCancelBtnPressed through the listener interface this activity implements.
        ResetDialog resetDialog = ResetDialog.newInstance("Reset Collection", "Are you sure you want to reset your stamp collection?  Resetting will delete any stamps you have earned.  This action cannot be undone.");

        resetDialog.show(fm, "fragment_alert");
    }

    // Listener method for dialog
    @Override
    public void onAcceptBtnPressed()
    {
        // Reset flags and delete earned stamps
        SharedPreferences defaults = PreferenceManager
                .getDefaultSharedPreferences(this);
        // These keys must match the ones read in onCreate, or a reset stamp would reappear on the
        // next visit. Each edit is committed on its own, and commit writes to storage before
        // returning. The raffle-entered flag is left unchanged.
        defaults.edit().putBoolean(getString(R.string.qrArt), false).commit();
        defaults.edit().putBoolean(getString(R.string.qrComm), false).commit();
        defaults.edit().putBoolean(getString(R.string.qrEFL), false).commit();
        defaults.edit().putBoolean(getString(R.string.qrHAP), false).commit();
        defaults.edit().putBoolean(getString(R.string.qrMusic), false).commit();
        defaults.edit().putBoolean(getString(R.string.qrSocial), false).commit();
        defaults.edit().putBoolean(getString(R.string.qrPamplin), false).commit();

        // The views are updated directly because onCreate reads the flags only once, so the screen
        // would otherwise keep showing the old stamps until it is recreated.
        m_artBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.grey_badge_art));
        m_communicationBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.grey_badge_communication));
        m_eflBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.grey_badge_efl));
        m_hapBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.grey_badge_history));
        m_musicBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.grey_badge_music));
        m_socialBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.grey_badge_social));
        m_pamplinBadgeView.setImageDrawable(getResources().getDrawable((R.drawable.grey_badge_pamplin)));

        // Hidden again to keep onCreate's rule that the button appears only while at least one
        // stamp is earned.
        m_resetButton.setVisibility(View.GONE);
    }

    // Listener method for dialog
    @Override
    public void onCancelBtnPressed()
    {
        // Do nothing
    }

    // Loads the raffle referral form
    public void LoadReferralForm()
    {
        // An explicit intent naming the form activity, started without finishing this one.
        Intent raffleIntent = new Intent(this, RaffleFormActivity.class);
        startActivity(raffleIntent);
    }


}
