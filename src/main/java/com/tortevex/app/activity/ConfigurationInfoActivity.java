/*
 * Shows configuration help pages as swipeable tabs. Pages come from `ConfigurationInfoAdapter`,
 * and the tab strip is bound to the pager. The toolbar's navigation button closes the screen.
 */
package com.tortevex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.tortevex.app.view.adapter.ConfigurationInfoAdapter;
import com.tortevex.chiptuning.databinding.ActivityConfigurationInfoBinding;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConfigurationInfoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityConfigurationInfoBinding binding = ActivityConfigurationInfoBinding.inflate(LayoutInflater.from(this));
		setContentView(binding.getRoot());

		binding.toolbar.setNavigationOnClickListener(view -> finish());

		binding.viewpager.setAdapter(new ConfigurationInfoAdapter(this));
		// The adapter is set first so the tabs can be created from its pages.
		binding.tabs.setupWithViewPager(binding.viewpager);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with Calligraphy so custom fonts apply to this screen.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Builds the intent callers use to open this screen.
	 */
	public static Intent getIntent(Context context) {
		return new Intent(context, ConfigurationInfoActivity.class);
	}
}
