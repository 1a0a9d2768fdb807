/*
 * Builds the expression buttons for one post and handles a two-step reaction. The list is the
 * author's reaction first, then every key of the reaction count map, then each offered expression,
 * without duplicates. Any offered expression not in AnimationConstant.currentExpression is
 * replaced by "hand_speaker". The first tap on an unchecked button plays its animation and, if the
 * user has not reacted yet, selects it. A tap on the now "checked" button saves the reaction,
 * raises its count in map and calls the save, increment and popup callbacks.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.interfaces.AnimationCallback;
import in.ralnedex.punch.interfaces.IncrementPunchCallback;
import in.ralnedex.punch.interfaces.SaveExpressionCallBack;
import in.ralnedex.punch.interfaces.SelectedExpressionInterface;
import in.ralnedex.punch.util.AnimationConstant;
import in.ralnedex.punch.util.GlobalMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionPostAdapter extends BaseAdapter {

	Activity context;
	SelectedExpressionInterface selectedInterface;
	/**
	 * A value of -1 means no button is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Works with selectedPosition in getView to alternate the background of a selected but unsaved
	 * button. The value -2 means no alternation is pending.
	 */
	private int expPos = -2;
	/**
	 * Stores the same map object passed in, so counts raised on tap are visible to the caller.
	 */
	private HashMap<String, Integer> map;
	List<String> expressions;
	LayoutInflater inflater;
	private View Vi;
	private String userReaction;
	private String postId;
	private String postGroup;

	private AnimationCallback animationCallback;

	private SaveExpressionCallBack saveExpressionCallBack;
    IncrementPunchCallback incrementPunchCallback;
	public ExpressionPostAdapter(Activity activity, List<String> expressions,
			HashMap<String, Integer> reactionsMap, String userReaction,
			AnimationCallback animationCallback,
			SaveExpressionCallBack saveExpressionCallBack, String postId,
			String postGroup, String authorReaction, IncrementPunchCallback incrementPunchCallback,int reportCount) {

		context = activity;
		map = reactionsMap;
		this.incrementPunchCallback = incrementPunchCallback;
		this.reportCount=reportCount;
		this.userReaction = userReaction;
		this.postId = postId;
		this.postGroup = postGroup;

		this.expressions = new ArrayList<String>();

		// The author's reaction is added first, so it always occupies position 0.
		this.expressions.add(authorReaction);
		for (Map.Entry<String, Integer> m : map.entrySet()) {

			if (!this.expressions.contains(m.getKey())) {

				this.expressions.add(m.getKey());
			}
		}
		// Here expressions is the constructor parameter, not the field, because the field is
		// always referred to as this.expressions.
		for (String e : expressions) {
			if (!AnimationConstant.currentExpression.contains(e)) {
				// Reassigning the loop variable only changes what is added below, not the
				// parameter list. For example, offered ["a", "b"], both missing from
				// currentExpression, add a single "hand_speaker".
				e = "hand_speaker";
			}
			if (!this.expressions.contains(e)) {
				this.expressions.add(e);

			}

		}

		this.animationCallback = animationCallback;
		this.saveExpressionCallBack = saveExpressionCallBack;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setSelectedItem(int position) {
		this.selectedPosition = position;
		this.notifyDataSetChanged();
	}

	static int count = 0;
	/**
	 * Any value of 1 or more makes a tap on a checked button show a toast instead of saving.
	 */
	private int reportCount;

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Behaves like setSelectedItem and also logs the position.
	 */
	public void setSelected(int i) {
		this.selectedPosition = i;
		Log.e("EXPRESSION", i + "");
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String exp = expressions.get(position);
		// Inflated fresh each time and never reused, so the selected row's state comes from
		// userReaction, not from the tag.
		Vi = inflater.inflate(R.layout.expression_button, null);
		TextView text = (TextView) Vi.findViewById(R.id.expression_button_text);
		final ImageView image = (ImageView) Vi
				.findViewById(R.id.expression_button_image_center);
		ImageView imageLeft = (ImageView) Vi
				.findViewById(R.id.expression_button_image);
		Log.e("selected expPos", expPos + "");
		Log.e("selected Pos", selectedPosition + "");
		Log.e("selected Position", position + "");
		if (selectedPosition == position) {

			// A confirmed reaction shows its count and stays "checked", so a further tap is
			// refused.
			if (userReaction != null && userReaction.equals(exp)) {
				image.setVisibility(View.GONE);
				imageLeft.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				Vi.setBackgroundResource(R.drawable.border_red);
				imageLeft.setImageResource(GlobalMethod
						.getUnSelectedImageResource(exp));
				text.setText(String.valueOf(map.get(exp)));
				Vi.setTag("checked");

			} else {

				image.setVisibility(View.GONE);
				imageLeft.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				Vi.setBackgroundResource(R.drawable.selected_expression);

				// For example, after setSelected(3), the first draw of row 3 stores 3 in expPos
				// and uses selected_expression. The next draw of row 3 finds a match, switches to
				// red_selected_expression and resets expPos to -2.
				if (expPos == selectedPosition) {
					Vi.setBackgroundResource(R.drawable.red_selected_expression);
					expPos = -2;

				} else {
					expPos = selectedPosition;
				}
				Vi.setTag("checked");

			}

		} else {

			// For unselected rows, a button whose expression has a count shows the count beside
			// its image, and the user's own reaction gets the red border. Buttons with no count
			// show only a centered image.
			if (map.containsKey(exp)) {
				image.setVisibility(View.GONE);
				imageLeft.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				text.setText(String.valueOf(map.get(exp)));
				if (userReaction != null && exp.equals(userReaction)) {
					Vi.setBackgroundResource(R.drawable.border_red);
				} else {
					Vi.setBackgroundResource(R.drawable.border);
				}
				imageLeft.setImageResource(GlobalMethod
						.getUnSelectedImageResource(exp));

			} else {
				image.setVisibility(View.VISIBLE);
				imageLeft.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
				Vi.setBackgroundResource(R.drawable.border);
				image.setImageResource(GlobalMethod
						.getUnSelectedImageResource(exp));

			}

		}

		Vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out tap only plays the animation with false and asks for login.
				if (GlobalMethod.isLoggedIn()) {

					// Only the selected row is tagged "checked", so this branch is the second tap
					// on the same button.
					if (v.getTag() != null && v.getTag().equals("checked")) {
						
						if(reportCount<1){
						if (userReaction != null && !userReaction.equals("")) {

							Toast.makeText(context,
									"Sorry You have already expressed",
									Toast.LENGTH_SHORT).show();

						} else {
							// For example, with map {"smile": 2} and no prior reaction, confirming
							// "smile" stores 3 and sets userReaction. The redraw then takes the
							// first branch of getView and shows 3 with the red border.
							userReaction = exp;
							// This local count hides the static field of the same name.
							int count = 0;
							if (map.get(exp) != null) {
								count = map.get(exp);
							}
							count++;
							
							map.put(exp,count);
							
							
							setSelected(position);
							saveExpressionCallBack.save(postId, postGroup, exp);
					    	incrementPunchCallback.increment();
							animationCallback.hideConfiramtionPopup();

						}
						
						}else{
							Toast.makeText(context,
									"Expressing is not allowed for under review post",
									Toast.LENGTH_SHORT).show();
						}

						
						
					} else {

						// Once the user has reacted, other buttons only play their animation with
						// false and cannot be selected.
						if (userReaction != null && !userReaction.equals("")) {
							animationCallback.playAnimation(exp, false);
						} else {

							// Selecting first makes the redraw tag this button "checked", so the
							// next tap on it confirms the reaction.
							setSelected(position);
							animationCallback.playAnimation(exp, true);
						}

					}
				} else {
					animationCallback.playAnimation(exp, false);
					animationCallback.showLoginPopup();

				}

			}
		});

		return Vi;
	}

}
