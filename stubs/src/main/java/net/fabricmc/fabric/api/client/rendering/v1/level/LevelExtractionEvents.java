// Stand-in for Fabric API's LevelExtractionEvents: fired when the frame's level state has been extracted.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelExtractionEvents {
    public static final Event<EndExtraction> END_EXTRACTION = Event.create(callbacks -> context -> {
        for (EndExtraction callback : callbacks) {
            callback.endExtraction(context);
        }
    });

    private LevelExtractionEvents() {
    }

    @FunctionalInterface
    public interface EndExtraction {
        void endExtraction(LevelExtractionContext context);
    }
}
