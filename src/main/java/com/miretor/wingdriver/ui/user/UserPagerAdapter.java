/*
 * Supplies the three tabs of the user screen in order: personal info, documents and vehicle.
 * getPageTitle and getItem share positions 0 to 2, matching getCount.
 */
package com.miretor.wingdriver.ui.user;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.thabit.driver.R;

public class UserPagerAdapter extends FragmentPagerAdapter
{
  private Context mContext;

  private PersonalInfoFragment personalFragment;

  private DocumentsFragment documentsFragment;

  private VehicleFragment vehicleFragment;

  public UserPagerAdapter(Context context, FragmentManager fm)
  {
    super(fm);
    mContext = context;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    switch (position)
    {
    case 0:
      return mContext.getString(R.string.my_personal);
    case 1:
      return mContext.getString(R.string.documents);
    // Any position past 1 is titled as the vehicle page.
    default:
      return mContext.getString(R.string.vehicle);
    }
  }

  @Override
  public Fragment getItem(int position)
  {
    // Each call builds a fresh fragment, and the matching field keeps only the latest one.
    switch (position)
    {
    case 0:
      personalFragment = new PersonalInfoFragment();
      return personalFragment;
    case 1:
      documentsFragment = new DocumentsFragment();
      return documentsFragment;
    case 2:
      vehicleFragment = new VehicleFragment();
      return vehicleFragment;
    default:
      return null;
    }
  }


  @Override
  public int getCount()
  {
    return 3;
  }
}
