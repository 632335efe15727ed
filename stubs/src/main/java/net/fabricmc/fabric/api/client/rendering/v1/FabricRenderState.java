// Stand-in for Fabric API's FabricRenderState: extra data a mod attaches to a render state.
package net.fabricmc.fabric.api.client.rendering.v1;

public interface FabricRenderState {
    <T> T getData(RenderStateDataKey<T> key);

    <T> void setData(RenderStateDataKey<T> key, T value);

    default <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        T value = getData(key);
        return value == null ? defaultValue : value;
    }
}
