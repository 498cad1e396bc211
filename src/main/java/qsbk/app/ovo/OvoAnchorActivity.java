package qsbk.app.ovo;

/**
 * Call screen of the anchor who answers.
 */
public class OvoAnchorActivity extends OvoBaseActivity {
}
