package qsbk.app.feed.ui.publish;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen for publishing a feed.
 */
public class PublishActivity extends AppCompatActivity {
}
