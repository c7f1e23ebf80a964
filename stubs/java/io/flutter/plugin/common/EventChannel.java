// Stand-in for Flutter's EventChannel: only the sink that the plugin sends events to.
package io.flutter.plugin.common;

public final class EventChannel {
    /**
     * Only success here; Flutter's sink also has error and endOfStream.
     */
    public interface EventSink {
        void success(Object event);
    }
}
