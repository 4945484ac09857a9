/*
 * Function0 with two uses chosen by kind. Kinds 0 to 2 apply a track choice from a group to an
 * ExoPlayer through one of three activity helpers. Kind 3, set by the three-argument constructor,
 * builds an array of serial descriptors named after another descriptor's elements.
 */
package com.privavia.app.media3;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.StructureKind;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class TrackSupplier implements Function0<Object> {
    public final int kind;
    public final Object player;
    public final Object group;
    public final int index;

    public TrackSupplier(ExoPlayer player, Tracks.Group group, int index, int kind){
        this.kind = kind; this.player = player; this.group = group; this.index = index;
    }

    /**
     * The name is kept in player and the descriptor in group, the slots the default branch casts
     * to String and SerialDescriptor. Only this constructor guarantees those types.
     */
    public TrackSupplier(int index, String name, SerialDescriptor descriptor){
        this.kind = 3; this.index = index; this.player = name; this.group = descriptor;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> Media3LivePlayerActivity.selectTrack((ExoPlayer) player, (Tracks.Group) group, index);
            case 1 -> Media3LivePlayerActivity.selectTrackEnablingType((ExoPlayer) player, (Tracks.Group) group, index);
            case 2 -> Media3VodPlayerActivity.selectAudioTrack((ExoPlayer) player, (Tracks.Group) group, index);
            default -> {
                // One entry per element, named "<prefix>.<element name>"
                SerialDescriptor[] sig = new SerialDescriptor[index];
                // For name "Type" with elements "a" and "b" and index 2, the result holds
                // descriptors named "Type.a" and "Type.b". An index of 0 yields an empty array,
                // and a negative index throws NegativeArraySizeException.
                int i = 0;
                while (i < index) {
                    // Each entry is of OBJECT kind with no type parameters and an empty builder,
                    // so it carries only its name.
                    sig[i] = SerialDescriptorsKt.buildSerialDescriptor((String) player + "." + ((SerialDescriptor) group).getElementName(i), StructureKind.OBJECT.INSTANCE, new SerialDescriptor[0], builder -> Unit.INSTANCE);
                    i++;
                }
                yield sig;
            }
        };
    }
}
