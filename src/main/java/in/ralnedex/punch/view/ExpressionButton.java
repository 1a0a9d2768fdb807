/*
 * A compound control that inflates its own layout and shows either a center image or a count
 * beside a left icon, with a check mark overlay for a selected state. setImage fills the center
 * image, setCount switches to count mode, and setChecked keeps the checked flag and the check
 * mark's visibility in step.
 */
package in.ralnedex.punch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;

public class ExpressionButton extends RelativeLayout {

	private ImageView image, imageLeft, check;
	private TextView text;
	private boolean checked = false;
	private RelativeLayout parent;
	int count = 0;

	public ExpressionButton(Context context) {
		super(context);
		init(context);
	}

	public ExpressionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExpressionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, the inflated views attach to this button and parent refers to it.
		parent = (RelativeLayout) infl.inflate(R.layout.expression_button, this);
		text = (TextView) parent.findViewById(R.id.expression_button_text);

		image = (ImageView) parent.findViewById(R.id.expression_button_image_center);
		imageLeft = (ImageView) parent.findViewById(R.id.expression_button_image);
		check = (ImageView) parent.findViewById(R.id.expression_button_check);
	}

	public void setCount(String count, int id) {
		// parseInt runs first, so non-numeric text throws before any view changes; the parsed
		// value is what getCount returns.
		this.count = Integer.parseInt(count);
		text.setText(count);
		text.setTypeface(MainApplication.tfNormal);
		imageLeft.setImageResource(id);
		// Hides the center image and shows the text and left icon, moving the button into count
		// mode.
		image.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
		imageLeft.setVisibility(View.VISIBLE);
	}

	public int getCount() {
		return this.count;
	}

	public void setImage(int id) {
		image.setImageResource(id);
	}

	public void setChecked(boolean flag) {
		checked = flag;
		if (flag) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
	}

	public boolean getChecked() {
		return checked;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Whatever color is passed, this applies the border_red drawable to the layout.
		parent.setBackgroundResource(R.drawable.border_red);
	}
}
