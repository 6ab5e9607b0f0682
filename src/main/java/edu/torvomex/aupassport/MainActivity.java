package edu.torvomex.aupassport;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Home screen with three category cards (previous, current, next) that the user drags sideways to
 * change category. Tapping the current card opens that category's events. Also receives the retry
 * button press from the network error alert.
 */
public class MainActivity extends AppCompatActivity implements Alert.AlertDialogListener {

	private static final String TAG = "BarcodeMain";

	/**
	 * Request code that onActivityResult uses to recognise the scanner's result; results with any
	 * other code go to the superclass.
	 */
	private static final int RC_BARCODE_CAPTURE = 9001;
	private static final int CATEGORY_INDEX = 9002;

	private ConstraintLayout m_constraintLayout;

	/**
	 * Index of the category on the centre card. It is only moved through EventManager's
	 * previousIndex/nextIndex, and every card lookup uses it.
	 */
	private int m_currentCategoryIndex = 0;
	private View m_currentCard;
	private View m_nextCard;
	private View m_prevCard;
	private ImageView m_currentImage;
	private ImageView m_nextImage;
	private ImageView m_prevImage;

	private SoundPool soundPool;
	private int soundID;

	/**
	 * True while a card transition runs. onTouchEvent ignores all input then, so a new drag can't
	 * move cards that are still animating.
	 */
	private boolean m_isAnimatingCards = false;
	/**
	 * Set once a drag passes 20 px on either axis, so a finger that moved that far is no longer
	 * taken as a tap on the card.
	 */
	private boolean m_didTouchMove = false;

	private int m_activePointerID;
	private float m_touchXInitial;
	private float m_touchYInitial;

	/**
	 * Both handlers post runnables delayed by 500 ms, so the main screen stays visible briefly
	 * before another activity opens.
	 */
	private Handler m_redirectHandler = new Handler();
	private Handler m_introHandler = new Handler();
	private Runnable redirectRunnable = new Runnable() {
		@Override
		public void run() {
			loadPassportPage();
		}
	};
	private Runnable introRunnable = new Runnable() {
		@Override
		public void run() {
            loadIntroPage();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		//Fetch save data
		EventManager.get().refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_introHandler.removeCallbacks(introRunnable);
		soundPool.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Set audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Sound pool used for the scan confirmation audio feedback
		soundPool = new SoundPool.Builder().build();
		soundID = soundPool.load(this, R.raw.camerashutter, 1);

		//Grab references to card views on main screen
		m_prevCard = findViewById(R.id.prevCard);
		m_currentCard = findViewById(R.id.currentCard);
		m_nextCard = findViewById(R.id.nextCard);
		//Grab reference to card images to allow them to be updated
		m_prevImage = findViewById(R.id.prevImage);
		m_currentImage = findViewById(R.id.currentImage);
		m_nextImage = findViewById(R.id.nextImage);

		//Grab reference to parent view of main screen, used to allow easy changes to layout
		m_constraintLayout = findViewById(R.id.main_activity_root);

		//Set bg color to reflect starting category
		m_constraintLayout.setBackgroundColor(EventManager.get().categoryAtIndex(m_currentCategoryIndex).getColor());

		//Update the category images and adjust card horizontal constraints
		updateCardImages();
		// An offset of 0 gives the resting layout, with the side cards two screen widths off each
		// side.
		updateCardConstraints(0);

		//If this is the users first time using the app, present them with the initial welcome/introduction page
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing flag counts as not seen, so a fresh install opens the intro.
        if (!prefs.getBoolean(getString(R.string.hasIntroBeenSeen), false)) {
            // Add some delay to allow user to see main activity and animate slightly
            m_introHandler.postDelayed(introRunnable, 500);
        }

        //Initialize notification channels
        NotificationScheduler.initChannels(this);
}

	/**
	 * The cards follow a horizontal drag. On release, a drag beyond a quarter of the screen width
	 * changes category; anything shorter snaps back, and a tap on the current card opens its
	 * events. Returns false while cards are animating.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Do not allow interactions while a card swap transition is in progress
		if(m_isAnimatingCards) {
			return false;
		}

		int action = event.getActionMasked();
		// Coordinates come from the pointer that caused the event; for ACTION_MOVE that is index
		// 0.
		int pointerIndex = event.getActionIndex();
		float x = event.getX(pointerIndex);
		float y = event.getY(pointerIndex);
		switch(action) {
			case MotionEvent.ACTION_DOWN: {
				m_touchXInitial = x;
				m_touchYInitial = y;
				m_didTouchMove = false;
				m_activePointerID = event.getPointerId(0);
			} break;
			case MotionEvent.ACTION_UP:
			// CANCEL is handled like UP, so an interrupted gesture still settles the cards into
			// one of the three end states.
			case MotionEvent.ACTION_CANCEL: {
				int screenWidth = getResources().getDisplayMetrics().widthPixels;

				float deltaX = x - m_touchXInitial;
				// Example: on a 1080 px wide screen the drag must exceed 270 px either way to
				// switch category.
				int threshold = screenWidth / 4;

				// A left drag (negative delta) brings in the next card and a right drag brings in
				// the previous one. The codes 0, 1 and 2 are the ones endSwipeGesture and
				// SwapCategory expect.
				if(deltaX < -threshold) {
					// User swiped left
					endSwipeGesture(2);
				}
				else if(deltaX > threshold) {
					// User swiped right
					endSwipeGesture(0);
				}
				else {
					// User never swiped, check if current card was touched
					if(!m_didTouchMove) {
						Rect localRect = new Rect();
						m_currentCard.getHitRect(localRect);
						if (localRect.contains((int) x, (int) (y - localRect.top / 2))) {
							loadEventsPage();
						}
						else {
							Log.d(TAG, "MISS");
						}
					}
					// Snaps back after every short drag, whether or not the card was hit.
					endSwipeGesture(1);
				}

			} break;
			case MotionEvent.ACTION_MOVE: {

				float deltaX = x - m_touchXInitial;
				float deltaY = y - m_touchYInitial;

				// Cards follow the finger on every move event, including ones still within the 20
				// px tap tolerance.
				updateCardConstraints((int)deltaX);

				if(!m_didTouchMove && (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20)) {
					m_didTouchMove = true;
				}

			} break;
		}

		return true;
	}

	/**
	 * Offsets the cards by the drag distance. The side cards start two screen widths away and move
	 * at twice the rate of the current card. Example with width 1080 and a drag of +300: prev END
	 * margin 2160 - 600 = 1560, current START margin 300, next START margin 2760.
	 */
	private void updateCardConstraints(int horizontal) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int margin = screenWidth * 2;

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(m_constraintLayout);
		// Both horizontal anchors are cleared and exactly one is set again, so the current card is
		// held only by the edge it moves away from.
		constraintSet.clear(R.id.currentCard, ConstraintSet.START);
		constraintSet.clear(R.id.currentCard, ConstraintSet.END);

		if(horizontal > 0) {
			constraintSet.connect(R.id.prevCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, margin - (horizontal*2));
			constraintSet.connect(R.id.currentCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, horizontal);
			constraintSet.connect(R.id.nextCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, margin + (horizontal*2));
		}
		else {
			constraintSet.connect(R.id.prevCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, margin - (horizontal*2));
			constraintSet.connect(R.id.currentCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, -horizontal);
			constraintSet.connect(R.id.nextCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, margin + (horizontal*2));
		}
		constraintSet.applyTo(m_constraintLayout);
	}

	/**
	 * Fades the background over 200 ms from its present colour to the colour of the category at
	 * m_currentCategoryIndex. The cast requires a ColorDrawable background, which
	 * setBackgroundColor in onCreate provides.
	 */
	private void animateBackgroundColor() {
		int colorFrom = ((ColorDrawable) m_constraintLayout.getBackground()).getColor();
		int colorTo = EventManager.get().categoryAtIndex(m_currentCategoryIndex).getColor();
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(200); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				m_constraintLayout.setBackgroundColor((int) animator.getAnimatedValue());
			}
		});
		colorAnimation.start();
	}

	// direction: 0 = swiped right, 1 = touch/no swipe, 2 = swiped left
	private void endSwipeGesture(final int direction) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int margin = screenWidth *2;

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(m_constraintLayout);
		constraintSet.clear(R.id.currentCard, ConstraintSet.START);
		constraintSet.clear(R.id.currentCard, ConstraintSet.END);

		AutoTransition transition = new AutoTransition();
		transition.setStartDelay(50);
		transition.setDuration(200);
		transition.addListener(new Transition.TransitionListener() {
			@Override
			public void onTransitionStart(Transition transition) {
				m_isAnimatingCards = true;
			}

			@Override
			public void onTransitionEnd(Transition transition) {
				SwapCategory(direction);
				m_isAnimatingCards = false;
			}

			@Override
			public void onTransitionCancel(Transition transition) {
				SwapCategory(direction);
				m_isAnimatingCards = false;
			}

			@Override
			public void onTransitionPause(Transition transition) {
                m_isAnimatingCards = false;
			}

			@Override
			public void onTransitionResume(Transition transition) {
				m_isAnimatingCards = true;
			}
		});

		switch(direction) {
			case 0: {
				// beginDelayedTransition must come before applyTo; otherwise the constraint change
				// jumps instead of animating.
				TransitionManager.beginDelayedTransition(m_constraintLayout, transition);
				constraintSet.connect(R.id.prevCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, 0);
				// The current card's START is tied to the root's END, moving it off to the right,
				// and the previous card's margin drops to 0.
				constraintSet.connect(R.id.currentCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.END, 0);
				constraintSet.connect(R.id.nextCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, margin);
				constraintSet.applyTo(m_constraintLayout);
			} break;

			case 1:{
				TransitionManager.beginDelayedTransition(m_constraintLayout, transition);
				constraintSet.connect(R.id.prevCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, margin);
				constraintSet.connect(R.id.currentCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, 0);
				constraintSet.connect(R.id.currentCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, 0);
				constraintSet.connect(R.id.nextCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, margin);
				constraintSet.applyTo(m_constraintLayout);
			} break;

			case 2: {
				TransitionManager.beginDelayedTransition(m_constraintLayout, transition);
				constraintSet.connect(R.id.prevCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, margin);
				// Mirror of case 0: the current card leaves to the left and the next card's margin
				// drops to 0.
				constraintSet.connect(R.id.currentCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.START, 0);
				constraintSet.connect(R.id.nextCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, 0);
				constraintSet.applyTo(m_constraintLayout);
			} break;
		}
	}

	/**
	 * Runs when a card transition ends or is cancelled. Direction 1 keeps the index but still
	 * resets the layout and images. The reset has no transition, so the cards jump back to rest
	 * and show the new category's badges at the same moment.
	 */
	private void SwapCategory(int direction) {
		// Shift the category index according to the swipe direction
		if (direction == 0) {
			m_currentCategoryIndex = EventManager.get().previousIndex(m_currentCategoryIndex);
		}
		else if(direction == 2) {
			m_currentCategoryIndex = EventManager.get().nextIndex(m_currentCategoryIndex);
		}

		//Update bg color
		animateBackgroundColor();

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int margin = screenWidth *2;

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(m_constraintLayout);
		constraintSet.clear(R.id.currentCard, ConstraintSet.START);
		constraintSet.clear(R.id.currentCard, ConstraintSet.END);

			// Same resting layout as endSwipeGesture case 1.
			constraintSet.connect(R.id.prevCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, margin);
			constraintSet.connect(R.id.currentCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, 0);
			constraintSet.connect(R.id.currentCard, ConstraintSet.END, R.id.main_activity_root, ConstraintSet.END, 0);
			constraintSet.connect(R.id.nextCard, ConstraintSet.START, R.id.main_activity_root, ConstraintSet.START, margin);

		constraintSet.applyTo(m_constraintLayout);

		updateCardImages();
	}

	// Used by onclick in layout for scan button
	public void scanButtonClicked(View v) {
		Intent intent = new Intent(this, BarcodeCaptureActivity.class);
		startActivityForResult(intent, RC_BARCODE_CAPTURE);
	}

	// Redirects user to EventsActivity when the current card is tapped
	private void loadEventsPage() {
		// If the event schedule could not be fetched, present an alert to the user explaining the error
		// and inviting a retry.
		if (EventManager.get().JSONEncounteredError()) {
			FragmentManager fm = getSupportFragmentManager();
			Alert alert = Alert.newInstance("Network Error", "There was an error retrieving the event schedule.  Please make sure you have a stable internet connection and try again.");
			alert.show(fm, "fragment_alert");
			EventManager.get().fetchData();
		}
		else {
			Intent intent = new Intent(this, EventsActivity.class);
			// The events screen opens on the category shown on the centre card.
			intent.putExtra("MainCategoryIndex", m_currentCategoryIndex);
			startActivity(intent);
		}
	}

	// Used by onclick in layout for instructions button
	public void instructionsButtonClicked(View v) {
		Intent intent = new Intent(this, InstructionsActivity.class);
		startActivity(intent);
	}

	// Used by onclick in layout for passport button
	public void passportButtonClicked(View v) {
		loadPassportPage();
	}

	//Redirects the user to the Passport page
	private void loadPassportPage() {
		Intent intent = new Intent(this, StampsActivity.class);
		intent.putExtra("MainCategoryIndex", m_currentCategoryIndex);
		startActivity(intent);
	}

	//Invoked when the barcode reading activity completes
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Barcode reading activity completed
		if (requestCode == RC_BARCODE_CAPTURE) {
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					// Data returned so retrieve barcode
					Barcode barcode = data.getParcelableExtra("Barcode");
					// Check if barcode contents matches any known category at which time it is saved
					if(EventManager.get().doesStringMatchCategory(barcode.displayValue)) {
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
						// commit() writes before returning, unlike apply().
						sharedPref.edit().putBoolean(barcode.displayValue, true).commit();
						// Add some delay to allow user to see main activity and animate slightly
						m_redirectHandler.postDelayed(redirectRunnable, 500);

						playConfirmedAudio();
					}
					Log.d(TAG, "Barcode read: " + barcode.displayValue);
				} else {
					Log.d(TAG, "No barcode captured, intent data is null");
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void playConfirmedAudio() {
		//Play shutter click sound at half volume
		soundPool.play(soundID, 0.5f, 0.5f, 1, 0, 1.0f);
	}

	// Updates the category images on the card views, essentially swapping the displayed category
	// dependent on the updated starting index
	private void updateCardImages() {
        // Prev and next badges come from EventManager's neighbour lookups around the same index.
        m_prevImage.setImageDrawable(EventManager.get().categoryBeforeIndex(m_currentCategoryIndex).getBadge());
        m_currentImage.setImageDrawable(EventManager.get().categoryAtIndex(m_currentCategoryIndex).getBadge());
		m_nextImage.setImageDrawable(EventManager.get().categoryAfterIndex(m_currentCategoryIndex).getBadge());
    }

    // Retry fetching the event data when the alert is accepted
	@Override
	public void onAcceptBtnPressed() {
		EventManager.get().fetchData();
	}

	private void loadIntroPage() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
    }

}
