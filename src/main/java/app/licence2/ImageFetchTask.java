package app.licence2;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import tv.playertv.app.MainActivity;

/* /img work on the workers: the thumbnail of request from the activity's LogoLoader (VideoSizeSource kind 1, built
   on the activity's first image). */
public final class ImageFetchTask implements Callable<StreamEvent> {
    static final Map<MainActivity, LogoLoader> loaders = new WeakHashMap<>();

    public final MainActivity activity;
    public final ImageRequest request;

    public ImageFetchTask(MainActivity activity, ImageRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public StreamEvent call() {
        LogoLoader loader;
        synchronized (loaders) {
            loader = loaders.computeIfAbsent(activity, a -> (LogoLoader) new VideoSizeSource(a, 1).a());
        }
        return loader.load(request);
    }
}
