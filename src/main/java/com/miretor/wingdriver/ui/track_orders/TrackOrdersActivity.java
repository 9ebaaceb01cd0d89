/*
 * Lists the driver's orders as a route, in the order the server returns from getSortedOrders for
 * the driver's position. onCreate picks that position from stored preferences or the device,
 * starts the request and fills the shared stops list when it answers; StopAdapter binds each stop
 * from that list. stopOf chooses the pickup or drop location by order status, both for the shown
 * address and for navigate, which hands the coordinates to a map app. The subscription is disposed
 * in onDestroy.
 */
package com.miretor.wingdriver.ui.track_orders;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The driver's route: the open orders, nearest stop first from the driver's last known position,
 * each with the address to go to (the pickup point until picked up, then the drop point). A stop
 * opens the navigation to it.
 */
public class TrackOrdersActivity extends BaseActivity2 {

    /**
     * Statuses in which the order has not been picked up yet; stopOf passes true to getLocation
     * for these and false for every other status.
     */
    private static final List<OrderStatus> PICKUP = Arrays.asList(OrderStatus.UNASSIGNED, OrderStatus.NEW_ORDER,
            OrderStatus.ASSIGNED_TO_COURIER, OrderStatus.ACCEPTED, OrderStatus.ON_PICK_UP, OrderStatus.ARRIVED);

    /**
     * Filled once by the subscription in onCreate and read directly by StopAdapter; nothing else
     * adds or removes stops.
     */
    private final List<OrderItem> stops = new ArrayList<>();
    /**
     * Kept only so onDestroy can dispose it before the response arrives.
     */
    private Disposable loading;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TrackOrdersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_routing);
        RecyclerView list = findViewById(R.id.order_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StopAdapter());
        TextView empty = findViewById(R.id.order_list_empty);
        View progress = findViewById(R.id.order_list_progress);

        // The stored position is preferred; the device's last known fix is only the fallback when
        // none is stored.
        Location here = AppPreferences.getLastLocation();
        if (here == null) here = lastKnownPosition();
        if (here == null) ToastUtils.showMessage(this, R.string.routing_no_location);
        // With no position at all, 0, 0 is sent, so the server sorts from that point while the
        // toast tells the driver the order may not follow their position.
        loading = publicService.getSortedOrders(here == null ? 0 : here.getLatitude(), here == null ? 0 : here.getLongitude())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sorted -> {
                    // The server's order is kept as it arrives; nothing here sorts or filters the
                    // items.
                    stops.addAll(sorted.getItems());
                    list.getAdapter().notifyDataSetChanged();
                    ViewUtils.setGone(progress, true);
                    // The empty text becomes visible only on a successful answer with no stops; on
                    // error it keeps its layout state and only a toast is shown.
                    ViewUtils.setGone(empty, !stops.isEmpty());
                }, error -> {
                    ViewUtils.setGone(progress, true);
                    ToastUtils.showError(this, R.string.no_internet_con);
                });
    }

    /**
     * The device's last known position, when the driver lets the app see it.
     */
    private Location lastKnownPosition() {
        // Without the permission this returns null and never asks for it; the caller then falls
        // back to 0, 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) return last;
        }
        return null;
    }

    private com.miretor.wingdriver.db.model.Location stopOf(OrderItem order) {
        // Example: an order in ON_PICK_UP gets getLocation(true); one whose status is outside
        // PICKUP gets getLocation(false).
        return order.getLocation(PICKUP.contains(order.getStatus()));
    }

    private void navigate(OrderItem order) {
        com.miretor.wingdriver.db.model.Location to = stopOf(order);
        // Locale.US keeps dots as decimal points; the same point is used as map centre and query,
        // e.g. "geo:24.713600,46.675300?q=24.713600,46.675300".
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", to.getLat(), to.getLon(), to.getLat(), to.getLon()));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles geo URIs; the driver gets a toast instead of a
            // crash.
            ToastUtils.showMessage(this, R.string.no_map_app);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate ended before the request was started; disposing keeps the callbacks
        // from touching views of a destroyed activity.
        if (loading != null) loading.dispose();
        super.onDestroy();
    }

    private class StopAdapter extends RecyclerView.Adapter<StopAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_card_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            OrderItem order = stops.get(position);
            holder.number.setText(order.getOrderNumber());
            com.miretor.wingdriver.db.model.Location to = stopOf(order);
            // An order without a location for its stage shows an empty address instead of failing
            // the bind.
            holder.address.setText(to == null ? "" : to.getAddress());
            holder.status.setText(OrderStatus.getName(TrackOrdersActivity.this, order.getStatus()));
            // The listener is set on every bind, so a recycled row always navigates to the order
            // it currently shows.
            holder.itemView.setOnClickListener(v -> navigate(order));
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView number;
            final TextView address;
            final TextView status;

            Holder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.tvOrderNumber);
                // The stop's address is written into the layout's tvService view.
                address = itemView.findViewById(R.id.tvService);
                status = itemView.findViewById(R.id.tvStatusName);
            }
        }
    }
}
