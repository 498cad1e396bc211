package qsbk.app.message.chat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One conversation's chat screen.
 */
public class ChatDetailActivity extends AppCompatActivity {
}
