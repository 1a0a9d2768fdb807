/*
 * Shows a four-digit score as four text switchers, one per decimal place, and rolls it upward with
 * a slide animation. The constructor shows the digits of GlobalVariable.ACQUIRED_PUNCH_POINTS.
 * changeScore then steps a shared counter on a background thread and sends each value's digits in
 * a Bundle to a Handler, which swaps only the digits that changed. decreaseScore resets the
 * counter and the display without animation. The counter field i is kept one past the value last
 * queued for display.
 */
package in.ralnedex.punch.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.util.GlobalVariable;

public class AnimatedCounterView extends LinearLayout implements
		ViewSwitcher.ViewFactory {

	private Context context;
	private int start;
	/**
	 * Next value to send to the display; it is shared between the UI thread and the worker thread
	 * started by changeScore.
	 */
	private int i;
	/**
	 * Pause in milliseconds before each counted step, so a rise of 100 takes at least half a
	 * second.
	 */
	private static final int FRAME_TIME_MS = 5;
	private LayoutInflater inflater;
	private LinearLayout parent;
	private TextSwitcher textSwitcher1, textSwitcher2, textSwitcher3,
			textSwitcher4;

	public AnimatedCounterView(Context context) {
		super(context);
		// Must be set before the setFactory calls below, because makeView builds its TextViews
		// from this field.
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so parent and this are the
		// same layout.
		parent = (LinearLayout) inflater.inflate(R.layout.animted_counter,
				this, true);
		start = GlobalVariable.ACQUIRED_PUNCH_POINTS;
		// Starts one past the shown score, so the first step of changeScore shows start + 1.
		i = start + 1;

		textSwitcher1 = (TextSwitcher) parent
				.findViewById(R.id.scoreones);
		textSwitcher1.setInAnimation(context, R.anim.slide_in_down);
		textSwitcher1.setOutAnimation(context, R.anim.side_out_up);
		// setFactory calls makeView for both children that the switcher flips between.
		textSwitcher1.setFactory(this);

		textSwitcher2 = (TextSwitcher) parent
				.findViewById(R.id.scoretens);
		textSwitcher2.setInAnimation(context, R.anim.slide_in_down);
		textSwitcher2.setOutAnimation(context, R.anim.side_out_up);
		textSwitcher2.setFactory(this);

		textSwitcher3 = (TextSwitcher) parent
				.findViewById(R.id.scorehundred);
		textSwitcher3.setInAnimation(context, R.anim.slide_in_down);
		textSwitcher3.setOutAnimation(context, R.anim.side_out_up);
		textSwitcher3.setFactory(this);

		textSwitcher4 = (TextSwitcher) parent
				.findViewById(R.id.scorethousand);
		textSwitcher4.setInAnimation(context, R.anim.slide_in_down);
		textSwitcher4.setOutAnimation(context, R.anim.side_out_up);
		textSwitcher4.setFactory(this);

		textSwitcher1.setText("" + countOnes(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		// The tag keeps the digit now shown; the Handler compares against it to skip switchers
		// whose digit did not change.
		textSwitcher1.setTag("" + countOnes(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		
		textSwitcher2.setText("" + countTens(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher2.setTag("" + countTens(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		
		textSwitcher3.setText("" + countHundred(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher3.setTag("" + countHundred(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		
		textSwitcher4.setText("" + countThousand(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher4.setTag("" + countThousand(GlobalVariable.ACQUIRED_PUNCH_POINTS));
	}

	public AnimatedCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedCounterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Digit in the thousands place, e.g. 12345 / 1000 = 12 and 12 % 10 = 2, so a score of 10000 or
	 * more shows only its low four digits.
	 */
	private int countThousand(int x) {
		return ((x / 1000) % 10);
	}

	private int countHundred(int x) {
		return ((x / 100) % 10);
	}

	private int countTens(int x) {
		return ((x / 10) % 10);
	}

	private int countOnes(int x) {
		return (x % 10);
	}

	@Override
	public View makeView() {
		// Each digit view is white, 18sp, vertically centered text.
		TextView myText = new TextView(context);
		myText.setGravity(Gravity.CENTER_VERTICAL);
		myText.setTextSize(18);
		myText.setTextColor(Color.WHITE);
		return myText;
	}

	/**
	 * Created during construction, so handleMessage runs on the thread that built the view; this
	 * lets the worker thread change the switchers through messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				// The tag may be a String from the constructor or an Integer set below; toString
				// followed by parseInt reads either.
				int ones = Integer.parseInt(textSwitcher1.getTag()
						.toString());
				int onesnew = msg.getData().getInt("ONESNEW");
				// Only a changed digit calls setText, so only that place plays the slide
				// animation; going from 49 to 50 animates ones and tens, while 50 to 51 animates
				// ones alone.
				if (ones != onesnew) {
					textSwitcher1.setText("" + onesnew);
					textSwitcher1.setTag(onesnew);
				}

				int tens = Integer.parseInt(textSwitcher2.getTag()
						.toString());
				int tensnew = msg.getData().getInt("TENSNEW");
				if (tens != tensnew) {
					textSwitcher2.setText("" + tensnew);
					textSwitcher2.setTag(tensnew);
				}

				int hundred = Integer.parseInt(textSwitcher3.getTag()
						.toString());
				int hundrednew = msg.getData().getInt("HUNDREDNEW");
				if (hundred != hundrednew) {
					textSwitcher3.setText("" + hundrednew);
					textSwitcher3.setTag(hundrednew);
				}

				int thousand = Integer.parseInt(textSwitcher4.getTag()
						.toString());
				int thousandnew = msg.getData().getInt("THOUSANDNEW");
				if (thousand != thousandnew) {
					textSwitcher4.setText("" + thousandnew);
					textSwitcher4.setTag(thousandnew);
				}
			} catch (Exception e) {
			}
		}

	};

	/**
	 * Counts the display up one value at a time; with the score at 47 (i is 48) and an argument of
	 * 3, the loop sends 48, 49 and 50 and leaves i at 51. A zero or negative argument sends
	 * nothing.
	 */
	public void changeScore(final int incrementScoreBy) {
		Thread background = new Thread(new Runnable() {
			int ones, tens, hundred, thousand;
			int end;

			public void run() {
				try {
					// end is fixed from i when the thread starts running.
					end = i + incrementScoreBy;

					ones = countOnes(i);
					tens = countTens(i);
					hundred = countHundred(i);
					thousand = countThousand(i);

					while (i < end) {

						// Sleeping before each send spaces the steps out; an interrupt ends the
						// loop through the catch below.
						Thread.sleep(FRAME_TIME_MS);
						Bundle bundle = new Bundle();
						int onesnew = countOnes(i);
						int tensnew = countTens(i);
						int hundrednew = countHundred(i);
						int thousandnew = countThousand(i);
						Log.d("ANIMATED_COUNTER", "ones " + onesnew);
						Log.d("ANIMATED_COUNTER", "tens " + tensnew);
						Log.d("ANIMATED_COUNTER", "hundred " + hundrednew);
						Log.d("ANIMATED_COUNTER", "thousand " + thousandnew);
						bundle.putInt("ONES", ones);
						bundle.putInt("TENS", tens);
						bundle.putInt("HUNDRED", hundred);
						bundle.putInt("THOUSAND", thousand);
						bundle.putInt("ONESNEW", onesnew);
						bundle.putInt("TENSNEW", tensnew);
						bundle.putInt("HUNDREDNEW", hundrednew);
						bundle.putInt("THOUSANDNEW", thousandnew);
						// obtainMessage reuses a pooled message; sendMessage queues it for
						// handleMessage on the Handler's thread.
						Message message = handler.obtainMessage();
						message.setData(bundle);
						handler.sendMessage(message);
						i++;
					}
				} catch (Throwable t) {
					// just end the background thread
				}
			}
		});
		background.start();

	}

	/**
	 * The argument is not used; all four digits snap to GlobalVariable.ACQUIRED_PUNCH_POINTS with
	 * no animation, and the next changeScore counts on from there.
	 */
	public void decreaseScore(final int incrementScoreBy) {
		// Reset to one past the new score so that a later changeScore counts on from there.
		i = GlobalVariable.ACQUIRED_PUNCH_POINTS + 1;
		textSwitcher1.setText("" + countOnes(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher1.setTag("" + countOnes(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		
		textSwitcher2.setText("" + countTens(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher2.setTag("" + countTens(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		
		textSwitcher3.setText("" + countHundred(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher3.setTag("" + countHundred(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		
		textSwitcher4.setText("" + countThousand(GlobalVariable.ACQUIRED_PUNCH_POINTS));
		textSwitcher4.setTag("" + countThousand(GlobalVariable.ACQUIRED_PUNCH_POINTS));
	}
}
