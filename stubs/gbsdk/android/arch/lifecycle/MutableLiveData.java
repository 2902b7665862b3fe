package gbsdk.android.arch.lifecycle;

/** Stand-in for the relocated MutableLiveData (outside code): a LiveData whose value anyone may set. */
public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
