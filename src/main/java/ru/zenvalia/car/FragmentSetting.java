package ru.zenvalia.car;

import androidx.fragment.app.DialogFragment;

/**
 * The settings dialog that MainActivity.showSetting shows.
 */
public class FragmentSetting extends DialogFragment {
}
