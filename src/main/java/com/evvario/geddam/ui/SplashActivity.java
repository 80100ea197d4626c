/*
 * Routes the launch by the stored session: a user or driver with a saved token goes straight to
 * their home screen, and anyone else gets a four-slide intro. SessionManager supplies the token
 * and account type, which are read once in onCreate. When the intro completes, the library calls
 * onFinish, which opens the user selection screen. Slides are added only on the fallback path, so
 * returning users never build them.
 */
package com.evvario.geddam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evvario.geddam.R;
import com.evvario.geddam.helpers.SessionManager;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.MessageButtonBehaviour;
import io.github.dreierf.materialintroscreen.SlideFragmentBuilder;
import io.github.dreierf.materialintroscreen.animations.IViewTranslation;

public class SplashActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session is read once per creation, and it decides every branch below.
        SessionManager sessionManager = new SessionManager(getApplicationContext());

        // Both getToken() and getType() must return non-null, or isEmpty() and equals() throw
        // here.
        String token = sessionManager.getToken();
        // Logs only whether a token exists, never its value.
        Log.d("token", token.isEmpty() ? "empty" : "set");


        String userType = sessionManager.getType();
        Log.d("type", userType);

        // Type matching is exact and case-sensitive, so "User" or "driver " falls through to the
        // intro. So does either known type when its token is empty.
        if (userType.equals("user") && !token.isEmpty()){

            // The splash is finished after routing, so Back does not return to it.
            startActivity(new Intent(getApplicationContext(), PendingTripsActivity.class));
            finish();

        } else if (userType.equals("driver") && !token.isEmpty()) {

            // Drivers land on MainActivity, and the splash is closed the same way as in the user
            // branch.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();


        } else {

            // Fades the back button in as the page moves: percentage is used directly as alpha, so
            // 0 is invisible and 1 is fully opaque.
            getBackButtonTranslationWrapper()
                    .setEnterTranslation(new IViewTranslation() {
                        @Override
                        public void translate(View view, float percentage) {
                            view.setAlpha(percentage);
                        }
                    });

            // Slides appear in the order they are added. This first one also carries a message
            // button labelled by the second constructor argument, and its click calls showMessage
            // with a fixed text.
            addSlide(new SlideFragmentBuilder()
                            .backgroundColor(R.color.colorAccent)
                            .buttonsColor(R.color.colorAccent)
                            .image(R.drawable.ic_hand)
                            .title("\u0623\u0645 \u0645\u063a\u062f \u0642\u062f\u0627\u0627\u0627\u0645")
                            .description("\u062a\u0637\u0628\u064a\u0642\u0643\u0645 \u0644\u064a\u0643\u0645 \u0648 \u0628\u064a\u0643\u0645")
                            .build(),
                    new MessageButtonBehaviour(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMessage("\u0627\u0647\u0627");
                        }
                    }, "\u0642\u0640\u0640\u062f\u0627\u0627\u0627\u0645 \u0628\u0633 \u064a\u0627 \u0632\u0648\u0644"));


            // The second slide has no message button, only the library's navigation buttons.
            addSlide(new SlideFragmentBuilder()
                            .backgroundColor(R.color.colorPrimaryDark)
                            .buttonsColor(R.color.colorAccent)
                            .image(R.drawable.ic_new_car)
                            .title("\u0644\u0648 \u0633\u0640\u0627\u064a\u0642..")
                            .description("\u0628\u064a \u0639\u0631\u0628\u064a\u0640\u062a\u0643 \u062f\u064a \u0628\u062a\u0642\u0635\u0631 \u0645\u0633\u0627\u0641\u0627\u062a \u0644\u0646\u0627\u0633 \u063a\u064a\u0640\u0631\u0643 \u0648 \u0645\u0627\u0634\u064a\u0646 \u0645\u0639\u0627\u0643 \u0641\u064a \u0646\u0641\u0633 \u0627\u0644\u062f\u0631\u0628")
                            .build()
            );

            // The third slide pairs a message button with its own click handler, like the first
            // slide.
            addSlide(new SlideFragmentBuilder()
                            .backgroundColor(R.color.colorAccent)
                            .buttonsColor(R.color.teal)
                            .image(R.drawable.ic_home_town)
                            .title("\u0628\u0646\u0648\u0635\u0644\u0643 \u0627\u0644\u062d\u0644\u0629")
                            .description("\u0645\u0639 \u0642\u062f\u0627\u0627\u0627\u0645 \u0628\u062a\u0642\u062f\u0631 \u062a\u0635\u0644 \u0627\u0644\u062d\u0644\u0629 \u0641\u064a \u0623\u0642\u0631\u0628 \u0648\u0642\u062a ")
                            .build(),

                    new MessageButtonBehaviour(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMessage("\u0623\u0645 \u0645\u063a\u062f \u0642\u062f\u0627\u0627\u0627\u0645");
                        }
                    }, ""));

            // This is the last slide, so moving past it completes the intro and leads to onFinish.
            addSlide(new SlideFragmentBuilder()
                            .backgroundColor(R.color.teal)
                            .buttonsColor(R.color.colorAccent)
                            .image(R.drawable.ic_parent)
                            .title("\u0627\u0644\u0645\u063a\u0627\u062f\u0629... \u0643\u0646\u062f\u0627\u0643\u0627\u062a \u0648 \u0634\u0641\u0627\u062a\u0629 ")
                            .description("\u0648\u0631\u062d \u0642\u0640\u0640\u062f\u0627\u0627\u0627\u0645")
                            .build()
            );
        }

    }


    @Override
    public void onFinish() {
        // The intro library calls this once the slides are completed. Unlike the routing branches,
        // it does not call finish(), so the intro stays on the back stack.
        startActivity(new Intent(getApplicationContext(), UserSelectionActivity.class));
    }
}
