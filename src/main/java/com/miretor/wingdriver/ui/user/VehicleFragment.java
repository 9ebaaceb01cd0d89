/*
 * Loads the driver record when the view is created and fills a vehicle form from it. The user
 * picks make, model, body type and color through catalog dialogs, and a registration year through
 * a number picker. Picked catalog entries wait in the SelectItem fields and are copied into the
 * driver's Vehicle only when Save passes validation. The year is the exception: it is written
 * straight into the Vehicle as soon as it is picked. Save then sends the whole driver back with
 * DriverRequestTask, and the driver and a record map are carried across recreation through the
 * saved-instance Bundle.
 */
package com.miretor.wingdriver.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadData;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.TaxiType;
import com.miretor.wingdriver.data.Vehicle;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.BaseFragment;
import com.miretor.wingdriver.ui.DriverRequestTask;
import com.miretor.wingdriver.utility.BundleUtils;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.thabit.driver.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * One instance listens for clicks on every tappable row and on the Save button, and onClick
 * dispatches on the view id.
 */
public class VehicleFragment extends BaseFragment implements
  android.view.View.OnClickListener {
  private View content;

  private ProgressBar progressBar;

  private RelativeLayout layoutMake;

  private RelativeLayout layoutModel;

  private RelativeLayout layoutBodyType;

  private RelativeLayout layoutColor;

  private RelativeLayout layoutRegistrationYear;

  private TextView tvRegistrationYear;

  private TextView tvMake;

  private TextView tvModel;

  private TextView tvBodyType;

  private TextView tvColor;

  private MaterialEditText etWeighCapacity;

  private MaterialEditText etRegistrationNumber;

  private TextView tvMakeTitle;

  private TextView tvModelTitle;

  private TextView tvBodyTypeTitle;

  private TextView tvColorTitle;

  private TextView tvRegistrationDateTitle;

  /**
   * Selections waiting to be written to the Vehicle on Save. makeItem and modelItem are required.
   * bodyTypeItem and colorItem are optional, and when they are null the Vehicle keeps its stored
   * value.
   */
  private SelectItem makeItem;

  private SelectItem modelItem;

  private SelectItem bodyTypeItem;

  private SelectItem colorItem;

  private Button btnSave;

  /**
   * Null until the load in onViewCreated succeeds or saved state restores it, and Save and the
   * registration year row do nothing while it is null.
   */
  private Driver driver;

  private int keyImageUpload = 0;

  private List<FileUploadData> uploadResults = new ArrayList<>();


  /**
   * Saved and restored under the key "transferRecordMaps" and emptied on every resume.
   */
  private HashMap<Integer, Integer> transferRecordMaps = new HashMap<>();

  /**
   * Attaches an empty Vehicle when the driver has none, so the year picker and Save can call
   * driver.getVehicle() without a null check. Each field is copied only when present; otherwise
   * the view keeps whatever text it had.
   */
  private void fillVehicleFields() {
    Vehicle vehicle = driver.getVehicle();
    if (vehicle == null) {
      vehicle = new Vehicle();
      driver.setVehicle(vehicle);
    }
    // Only years above 1979, the picker's first year, are shown; an earlier one leaves the label
    // with its layout text.
    if (vehicle.getRegYear() != null && vehicle.getRegYear() > 1979) {
      tvRegistrationYear.setText(String.valueOf(vehicle.getRegYear()));
    }
    if (vehicle.getMake() != null) {
      tvMake.setText(vehicle.getMake().getName());
      // Seeding the selection fields from the record lets Save pass without the user picking again
      // values already on file.
      makeItem = vehicle.getMake();
    }

    if (vehicle.getModel() != null) {
      tvModel.setText(vehicle.getModel().getName());
      modelItem = vehicle.getModel();
    }
    if (vehicle.getBodyType() != null) {
      tvBodyType.setText(vehicle.getBodyType().getName());
      bodyTypeItem = vehicle.getBodyType();
    }
    if (vehicle.getColor() != null) {
      tvColor.setText(vehicle.getColor().getName());
      colorItem = vehicle.getColor();
    }
    if (vehicle.getPlateNumber() != null) {
      etRegistrationNumber.setText(String.valueOf(vehicle.getPlateNumber()));
    }
    if (vehicle.getCargoCapacity() != null) {
      etWeighCapacity.setText(vehicle.getCargoCapacity());
    }
  }

  /**
   * Requires a loaded driver with a Vehicle, which fillVehicleFields ensures. The picker runs from
   * 1980 to the device's current calendar year and starts on the stored year if it is above 1979,
   * otherwise on the current year.
   */
  private void showRegYearPicker() {
    View regYearView = getActivity()
      .getLayoutInflater()
      .inflate(R.layout.number_picker, null);
    NumberPicker pickerRegYear = regYearView
      .findViewById(R.id.numberPicker);
    pickerRegYear.setMinValue(1980);
    Calendar calendar = new GregorianCalendar();
    pickerRegYear.setMaxValue(calendar.get(Calendar.YEAR));
    Vehicle vehicle = driver.getVehicle();
    if (vehicle.getRegYear() != null && vehicle.getRegYear() > 1979)
      pickerRegYear.setValue(vehicle.getRegYear());
    else {
      pickerRegYear.setValue(calendar.get(Calendar.YEAR));
    }
    // One button callback stores the chosen year through onRegYearPicked; the other only dismisses
    // the dialog.
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
    builder
      .title(R.string.registration_year)
      .customView(regYearView, false)
      .positiveText(R.string.done)
      .negativeText(R.string.cancel)
      .onPositive((dialog, which) -> onRegYearPicked(vehicle, pickerRegYear, dialog, which))
      .onNegative((dialog, which) -> dialog.dismiss())
      .build()
      .show();
  }

  /**
   * Sends the whole driver, including the vehicle fields onClick has just filled in, through the
   * fragment's public API service.
   */
  private void submitVehicle() {
    new DriverRequestTask(getActivity(), publicService, driver) {
      @Override
      protected void onSuccess(Driver driver) {
        super.onSuccess(driver);
        // A reply without a driver id counts as a failure even though the request itself
        // completed.
        if (driver != null && driver.getId() != null) {
          ToastUtils.showMessage(VehicleFragment.this.getActivity(), R.string.success);
        } else {
          ToastUtils.showMessage(VehicleFragment.this.getActivity(), R.string.error);
        }
      }

      @Override
      protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        // Only a RequestException gets its message shown here; any other exception gets only the
        // superclass handling.
        if (e instanceof RequestException) {
          RequestException ex = (RequestException) e;
          ToastUtils.showMessage(VehicleFragment.this.getActivity(), ex.getMessage());
        }
      }
    }.start();
  }

  private void clearTransferRecords() {
    transferRecordMaps.clear();
  }


  /**
   * A new make clears the chosen model, because the model catalog is looked up by the make's code,
   * so a model must be picked again before Save passes.
   */
  private void onMakeSelected(int requestCode, SelectItem item) {
    makeItem = item;
    modelItem = null;
    tvMake.setText(item.getName());
    tvModel.setText("");
  }

  private void onModelSelected(int requestCode, SelectItem item) {
    modelItem = item;
    tvModel.setText(item.getName());
  }

  private void onBodyTypeSelected(int requestCode, SelectItem item) {
    bodyTypeItem = item;
    tvBodyType.setText(item.getName());
  }

  private void onColorSelected(int requestCode, SelectItem item) {
    colorItem = item;
    tvColor.setText(item.getName());
  }

  /**
   * The year goes straight into the Vehicle rather than into a pending field, and that is where
   * Save's year check reads it.
   */
  private void onRegYearPicked(Vehicle vehicle, NumberPicker pickerRegYear,
    MaterialDialog dialog, DialogAction which) {
    vehicle.setRegYear(pickerRegYear.getValue());
    tvRegistrationYear.setText(String.valueOf(pickerRegYear.getValue()));
  }

  /**
   * Restores what onSaveInstanceState stored under the same keys. The unchecked cast relies on a
   * HashMap having been stored under "transferRecordMaps".
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      driver = (Driver) savedInstanceState.getSerializable("driver");
      transferRecordMaps = (HashMap<Integer, Integer>) savedInstanceState
        .getSerializable("transferRecordMaps");
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layoutRegistrationYear:
        if (driver != null) showRegYearPicker();
        break;
      // Checks run in a fixed order and stop at the first failure with one message: make, model,
      // registration year, then plate number. Cargo capacity is optional and is saved as whatever
      // text the field holds, possibly empty.
      case R.id.btnSave:
        if (driver == null) {
          return;
        }
        if (makeItem == null) {
          ToastUtils.showMessage(getActivity(), R.string.pls_select_make);
          return;
        }
        if (modelItem == null) {
          ToastUtils.showMessage(getActivity(), R.string.pls_select_model);
          return;
        }

        // Expected to be non-null because fillVehicleFields attaches a Vehicle to every loaded
        // driver.
        Vehicle vehicle = driver.getVehicle();
        if (vehicle.getRegYear() == null) {
          ToastUtils.showMessage(getActivity(), R.string.pls_enter_reg_year);
          return;
        }

        if (TextUtils.isEmpty(etRegistrationNumber.getText())) {
          ToastUtils.showMessage(getActivity(), R.string.pls_enter_reg_number);
          return;
        }

        vehicle.setMake(makeItem);
        vehicle.setModel(modelItem);
        if (bodyTypeItem != null) {
          vehicle.setBodyType(bodyTypeItem);
        }
        if (colorItem != null) {
          vehicle.setColor(colorItem);
        }
        vehicle.setPlateNumber(etRegistrationNumber.getText().toString());
        vehicle.setCargoCapacity(etWeighCapacity.getText().toString());
        // Every save replaces the driver's services with a single LOGISTICS entry.
        List<TaxiType> services = new ArrayList<>();
        services.add(TaxiType.LOGISTICS);
        driver.setServices(services);
        submitVehicle();
        break;
      // Color passes the current color itself as the selected item, while the catalog pickers
      // below pass a query item built for the lookup.
      case R.id.layoutColor: {
        SelectItemDialog fragment = new SelectItemDialog();
        Bundle data = BundleUtils
          .createArguments(getString(R.string.title_color), null, 7);
        data.putSerializable("selectedItem", colorItem);
        if (colorItem != null) {
          data.putString("selectedChoiceCode",
            colorItem.getCode());
        }
        fragment.setArguments(data);
        fragment.show(getActivity().getSupportFragmentManager(), "new_color");
        fragment.setListener(this::onColorSelected);
        break;
      }
      case R.id.layoutBodyType: {
        // The query item's code names the catalog to load, and the current choice travels
        // separately as selectedChoiceCode.
        SelectItem selectItem = new SelectItem();
        selectItem.setCode("body_type");
        CatalogPickerDialog fragment = new CatalogPickerDialog();
        Bundle data = BundleUtils
          .createArguments(getString(R.string.title_body_type), null, 7);
        data.putSerializable("selectedItem", selectItem);
        if (bodyTypeItem != null) {
          data.putString("selectedChoiceCode",
            bodyTypeItem.getCode());
        }
        fragment.setArguments(data);
        fragment.show(getActivity().getSupportFragmentManager(), "new_body_type");
        fragment.setListener(this::onBodyTypeSelected);
        break;
      }
      case R.id.layoutMake: {
        SelectItem selectItem = new SelectItem();
        selectItem.setCode("vehicle_make");
        CatalogPickerDialog fragment = new CatalogPickerDialog();
        Bundle data = BundleUtils
          .createArguments(getString(R.string.title_select_make), null, 6);
        data.putSerializable("selectedItem", selectItem);
        if (makeItem != null) {
          data.putString("selectedChoiceCode",
            makeItem.getCode());
        }
        fragment.setArguments(data);
        fragment.show(getActivity().getSupportFragmentManager(), "new_make");
        fragment.setListener(this::onMakeSelected);
        break;
      }

      case R.id.layoutModel: {
        // The model catalog depends on the make, so the model row refuses to open until a make is
        // chosen.
        if (makeItem == null) {
          ToastUtils.showMessage(getActivity(), R.string.pls_select_make);
          return;
        }
        // Models are requested with the make's code as the item code and "vehicle_model" as the
        // grandparent code.
        SelectItem selectItem = new SelectItem();
        selectItem.setCode(makeItem.getCode());
        selectItem.setGparentCode("vehicle_model");
        CatalogPickerDialog fragment = new CatalogPickerDialog();
        Bundle data = BundleUtils
          .createArguments(getString(R.string.title_select_model), null, 7);
        data.putSerializable("selectedItem", selectItem);
        if (modelItem != null) {
          data.putString("selectedChoiceCode",
            modelItem.getCode());
        }
        fragment.setArguments(data);
        fragment.show(getActivity().getSupportFragmentManager(), "new_model");
        fragment.setListener(this::onModelSelected);
        break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    return inflater.inflate(R.layout.vehicle_data_view, container, false);
  }


  /**
   * Drops every registered upload entry whenever the fragment leaves the foreground.
   */
  @Override public void onPause() {
    super.onPause();
    if (uploadResults != null && !uploadResults.isEmpty()) {
      uploadResults.clear();
    }
  }


  @Override public void onResume() {
    super.onResume();
    clearTransferRecords();
  }


  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("driver", driver);
    outState.putSerializable("transferRecordMaps", transferRecordMaps);
  }


  /**
   * Binds the views and listeners, then starts loading the driver. The progress bar shows until
   * the load ends either way, and the content is then revealed even on failure so the form stays
   * reachable.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    content = view.findViewById(R.id.content);
    progressBar = view.findViewById(R.id.pb_loading);
    tvMakeTitle = view.findViewById(R.id.tvMakeTitle);
    tvMake = view.findViewById(R.id.tvMake);
    layoutMake = view.findViewById(R.id.layoutMake);
    tvModelTitle = view.findViewById(R.id.tvModelTitle);
    tvModel = view.findViewById(R.id.tvModel);
    layoutModel = view.findViewById(R.id.layoutModel);
    tvBodyTypeTitle = view.findViewById(R.id.tvBodyTypeTitle);
    tvBodyType = view.findViewById(R.id.tvBodyType);
    layoutBodyType = view.findViewById(R.id.layoutBodyType);
    tvColorTitle = view.findViewById(R.id.tvColorTitle);
    tvColor = view.findViewById(R.id.tvColor);
    layoutColor = view.findViewById(R.id.layoutColor);
    tvRegistrationDateTitle = view.findViewById(R.id.tvRegistrationDateTitle);
    tvRegistrationYear = view.findViewById(R.id.tvRegistrationDate);
    layoutRegistrationYear = view
      .findViewById(R.id.layoutRegistrationYear);
    etWeighCapacity = view.findViewById(R.id.etWeighCapacity);
    etRegistrationNumber = view.findViewById(R.id.etRegistrationNumber);
    FontUtils.applyFont("fonts/Blogger_Sans.otf",
      tvMakeTitle,
      tvMake,
      tvModelTitle,
      tvModel,
      tvBodyTypeTitle,
      tvBodyType,
      tvColorTitle,
      tvColor,
      tvRegistrationDateTitle,
      tvRegistrationYear,
      etWeighCapacity,
      etRegistrationNumber);
    btnSave = view.findViewById(R.id.btnSave);
    layoutMake.setOnClickListener(this);
    layoutModel.setOnClickListener(this);
    layoutBodyType.setOnClickListener(this);
    layoutColor.setOnClickListener(this);
    layoutRegistrationYear.setOnClickListener(this);
    btnSave.setOnClickListener(this);
    ViewUtils.setGone(progressBar, false);
    // A null result leaves the driver field unchanged and the form unfilled.
    new DriverLoadTask(getActivity(), apiClient) {
      @Override
      protected void onSuccess(Driver loadedDriver) throws Exception {
        super.onSuccess(loadedDriver);
        if (loadedDriver != null) {
          VehicleFragment.this.driver = loadedDriver;
          fillVehicleFields();
        }
        ViewUtils.setGone(progressBar, true);
        ViewUtils.setGone(content, false);
      }

      @Override
      protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        // On a 401, control passes to the host activity's unauthorized handling, but only if the
        // host is a BaseActivity2. Other request errors show the server's message, and any other
        // exception shows a generic error.
        if (e instanceof RequestException) {
          RequestException ex = (RequestException) e;
          // 401: the session is no longer valid
          if (ex.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (VehicleFragment.this.getActivity() instanceof BaseActivity2) {
              BaseActivity2 activity = (BaseActivity2) VehicleFragment.this.getActivity();
              activity.logout(activity);
            }
          } else {
            ToastUtils.showMessage(VehicleFragment.this.getActivity(), ex.getMessage());
          }
        } else {
          ToastUtils.showMessage(VehicleFragment.this.getActivity(), R.string.error);
        }
        ViewUtils.setGone(progressBar, true);
        ViewUtils.setGone(content, false);
      }
    }.execute();
  }
}
