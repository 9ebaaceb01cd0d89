/*
 * Shows the accounts menu layout through the shared fragment and presenter base; its view setup
 * adds nothing to that layout yet.
 */
package com.miretor.wingdriver.ui.nav

import android.os.Bundle
import android.view.View
import com.miretor.wingdriver.ui.base.BaseFragment
import com.miretor.wingdriver.ui.base.mvp.presenter.ScreenPresenter
import com.miretor.wingdriver.ui.main.MainScreenModel
import com.thabit.driver.R

class AccountsMenuFragment :
BaseFragment<MainScreenModel, ScreenPresenter<MainScreenModel>>() {
    /**
     * Uses a plain ScreenPresenter over MainScreenModel, so this screen has no logic of its own.
     */
    override fun createPresenter(): ScreenPresenter<MainScreenModel> = ScreenPresenter()

    override fun getLayoutId(): Int {
        return R.layout.accounts_menu_layout
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        setupViews()
    }

    private fun setupViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
