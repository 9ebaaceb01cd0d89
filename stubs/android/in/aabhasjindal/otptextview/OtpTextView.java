package in.aabhasjindal.otptextview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the OTP entry view library, which no registry serves: one numeric field whose text
 * is the code.
 */
public class OtpTextView extends AppCompatEditText {

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public String getOTP() {
        return getText() == null ? "" : getText().toString();
    }
}
