/*
 * Shows a full-screen sequence of help images that the user pages through by swiping horizontally.
 * One of four image sets is chosen by orientation (width greater than height) and by large screen
 * versus phone. currentIndex tracks the shown image and is saved across activity recreation. An
 * inner gesture listener on the ImageSwitcher turns horizontal flings into next or previous steps,
 * and the close button finishes the activity.
 */
package com.qualcomm.qlearn;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.qualcomm.qlearn.helper.EPHelper;

public class EPHelpLayerActivity extends EPBaseActivity {
	private ImageSwitcher imageSwitcher;
	/**
	 * The large-screen sets hold four images each and the phone sets five, so valid indexes differ
	 * by device.
	 */
	int[] imagePortraitIds = { R.drawable.whatsnext_portrait, R.drawable.courses_portrait,R.drawable.assignments_portrait, R.drawable.groups_portrait };
	int[] imageLandscapeIds = { R.drawable.whatsnext_landscape, R.drawable.courses_landscape, R.drawable.assignments_landscape,R.drawable.groups_landscape };
	int[] imagePhonePortraitIds = {R.drawable.whatsnext1_phone_portrait,R.drawable.whatsnext2_phone_portrait, R.drawable.courses_phone_portrait, R.drawable.assignments_phone_portrait,R.drawable.groups_phone_portrait };
	int[] imagePhoneLandscapeIds = {R.drawable.whatsnext1_phone_landscape,R.drawable.whatsnext2_phone_landscape, R.drawable.courses_phone_landscape, R.drawable.assignments_phone_landscape,R.drawable.groups_phone_landscape };

	int[] imageIds = null;
	/**
	 * Index into imageIds of the image on screen, restored from saved state when the activity is
	 * recreated.
	 */
	int currentIndex = 0;
	private static final String CURRENT_INDEX = "currentIndex";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_layer);		

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		// Landscape means the display is wider than it is tall; a square display counts as
		// portrait.
		Boolean lanscapterMode = metrics.widthPixels > metrics.heightPixels;
		if (lanscapterMode) {
			if (EPHelper.deviceHasLargeScreen()) {
				imageIds = imageLandscapeIds;
			}
			else {
				imageIds = imagePhoneLandscapeIds;
			}
		}

		else {
			if (EPHelper.deviceHasLargeScreen()) 
			{
				imageIds = imagePortraitIds;
			}
			else {
				imageIds = imagePhonePortraitIds;
				
			}
		}


		imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
		// The factory builds the views the switcher alternates between; each fills the frame and
		// scales its image to fit.
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView myView = new ImageView(getApplicationContext());

				myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				myView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return myView;
			}
		});

		if (savedInstanceState != null) {
			currentIndex=savedInstanceState.getInt(CURRENT_INDEX);
		}

		imageSwitcher.setImageResource(imageIds[currentIndex]);

		// Touches on the switcher go to the detector, whose onFling changes the page.
		final GestureDetector detector = new GestureDetector(new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		};

		imageSwitcher.setOnTouchListener(gestureListener);

		ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Swipe thresholds are in pixels, and the velocity limit in pixels per second as
	 * GestureDetector reports it.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 80;
		private static final int SWIPE_MAX_OFF_PATH = 400;
		private static final int SWIPE_THRESHOLD_VELOCITY = 70;
		final String TAG  = MyGestureDetector.class.getSimpleName();

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down claims the touch sequence; without it the later move and up
			// events that make a fling would not reach the detector.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// ignore swipes that stray too far vertically
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// A leftward swipe of more than 80 px faster than 70 px/s shows the next image,
				// and a rightward one shows the previous. For example, moving from x=500 to x=380
				// at 300 px/s is a 120 px leftward swipe, so the next image appears.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					onHorizonTouch(true);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					onHorizonTouch(false);
				}
			} catch (Exception e) {
			}
			// Returns false in every case, even after a page change.
			return false;
		}

		/**
		 * Steps one image in the swipe direction, clamped to 0 through imageIds.length - 1, so a
		 * swipe past either end does nothing. Animations are set before each change so the slide
		 * matches the swipe direction.
		 */
		void onHorizonTouch(Boolean toLeft)
		{
			if (!toLeft && currentIndex > 0) {
				imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						EPHelpLayerActivity.this, android.R.anim.slide_in_left));
				imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						EPHelpLayerActivity.this, android.R.anim.slide_out_right));
				currentIndex--;
				imageSwitcher.setImageResource(imageIds[currentIndex]);
			}

			if (toLeft && currentIndex < imageIds.length - 1) {
				imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						EPHelpLayerActivity.this, R.anim.slide_in_right));
				imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						EPHelpLayerActivity.this, R.anim.slide_out_left));
				currentIndex++;
				imageSwitcher.setImageResource(imageIds[currentIndex]);
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Saves the index so a recreated activity reopens on the same image.
	    savedInstanceState.putInt(CURRENT_INDEX, currentIndex);
	    super.onSaveInstanceState(savedInstanceState);
	}
}
