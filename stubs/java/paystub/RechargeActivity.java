// Stand-in for the recharge screen and its payment channel (no payment service here). It answers at
// once and always unpaid (RESULT_CANCELED); only a test's own call to setAnswerPaid may change that.
package paystub;

import android.app.Activity;
import android.os.Bundle;

public class RechargeActivity extends Activity {

    private static boolean sAnswerPaid;

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(sAnswerPaid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
