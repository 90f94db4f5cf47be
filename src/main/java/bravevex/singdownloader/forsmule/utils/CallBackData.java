package bravevex.singdownloader.forsmule.utils;

/**
 * The answer of a SingRepository call, delivered on the main thread.
 */
public interface CallBackData<T> {
    void onSuccess(T data);

    void onFail(String error);
}
