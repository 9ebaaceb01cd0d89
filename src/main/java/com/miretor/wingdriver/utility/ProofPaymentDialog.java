package com.miretor.wingdriver.utility;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.miretor.wingdriver.db.model.OrderItem;
import com.squareup.picasso.Picasso;
import com.thabit.driver.R;

import java.io.File;
import java.util.Locale;

/**
 * Proof of a card payment taken outside the app: the receipt number of the card slip and, if the
 * driver likes, a photo of it. The photo is taken or picked by the screen that opened the dialog
 * (under REQUEST_CODE), which uploads it and hands its URL back through setProofImageUrl.
 */
public class ProofPaymentDialog extends AppCompatDialog {

    /**
     * The request code under which the proof photo is taken or picked.
     */
    public static final int REQUEST_CODE = 2008;

    /**
     * The request code under which a PDF is picked as a file of a delivery.
     */
    public static final int FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE = 2522;

    public interface Listener {

        void onReceiptNumberEntered(String receiptNumber);

        void onProofImageRemoved();

        void onTakePhoto();

        void onChoosePhoto();

        void onCancel();
    }

    private final OrderItem order;
    private final boolean sender;
    private final double total;
    private final Listener listener;

    private EditText etReceipt;
    private ImageView ivProof;
    private View btnRemove;
    private boolean hasImage;

    /**
     * @param sender true when the sender pays (at pickup), false for the recipient
     */
    public ProofPaymentDialog(Activity activity, OrderItem order, boolean sender, double total, Listener listener) {
        super(activity);
        this.order = order;
        this.sender = sender;
        this.total = total;
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_proof_payment);
        String currency = order != null && order.getCurrency() != null && order.getCurrency().getCode() != null ? " " + order.getCurrency().getCode() : "";
        TextView amount = findViewById(R.id.tvProofAmount);
        amount.setText(getContext().getString(sender ? R.string.payment_collect_from_sender : R.string.payment_collect_from_recipient)
                + "\n" + getContext().getString(R.string.payment_total, String.format(Locale.US, "%.2f", total) + currency));

        etReceipt = findViewById(R.id.etProofReceipt);
        ivProof = findViewById(R.id.ivProofImage);
        btnRemove = findViewById(R.id.btnProofRemove);

        findViewById(R.id.btnProofTakePhoto).setOnClickListener(v -> listener.onTakePhoto());
        findViewById(R.id.btnProofChoosePhoto).setOnClickListener(v -> listener.onChoosePhoto());
        btnRemove.setOnClickListener(v -> {
            showImage(null);
            listener.onProofImageRemoved();
        });
        findViewById(R.id.btnProofCancel).setOnClickListener(v -> listener.onCancel());
        findViewById(R.id.btnProofSubmit).setOnClickListener(v -> {
            String receipt = etReceipt.getText().toString().trim();
            if (TextUtils.isEmpty(receipt) && !hasImage) {
                etReceipt.setError(getContext().getString(R.string.proof_missing));
                return;
            }
            listener.onReceiptNumberEntered(receipt);
        });
    }

    /**
     * Shows the uploaded proof photo: a web address, or the path of a file kept on the device
     * while offline.
     */
    public void setProofImageUrl(String url) {
        showImage(url);
    }

    private void showImage(String url) {
        hasImage = !TextUtils.isEmpty(url);
        if (ivProof == null) return;
        ivProof.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        btnRemove.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (!hasImage) {
            ivProof.setImageDrawable(null);
        } else if (url.startsWith("http")) {
            Picasso.get().load(url).into(ivProof);
        } else {
            Picasso.get().load(new File(url)).into(ivProof);
        }
    }
}
