package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Test
	public void startWithoutKnownUserOffersLogin() {
		ApplicationContext.getInstance().setCurrentEkanbanUser(null);
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		Button button = activity.findViewById(R.id.main_window_login_logout_button);
		assertEquals(activity.getString(R.string.main_window_button_login), button.getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_window_logged_in_user_textview).getVisibility());
	}
}
