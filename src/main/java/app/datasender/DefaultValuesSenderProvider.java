package app.datasender;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.service.DefaultValuesProvider;
import com.yandex.metrica.rtm.wrapper.j_2;

/**
 * Declares nothing beyond its constructor, so instances hold no state.
 */
public class DefaultValuesSenderProvider implements DefaultValuesProvider {

    // The argument is accepted but not kept.
    public DefaultValuesSenderProvider(@NonNull j_2 wrapper) {
    }
}
