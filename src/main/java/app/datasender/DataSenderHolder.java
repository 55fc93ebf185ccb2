/*
 * Holds one DataSender, fixed at construction and readable through either the public final field
 * or the getter.
 */
package app.datasender;

import androidx.annotation.NonNull;

import com.yandex.metrica.rtm.client.DataSender;

public class DataSenderHolder {

    @NonNull
    public final DataSender sender;

    public DataSenderHolder(@NonNull DataSender sender) {
        this.sender = sender;
    }

    @NonNull
    public DataSender getSender() {
        return sender;
    }
}
