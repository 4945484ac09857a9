package com.privavia.app.media3;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import kotlinx.serialization.descriptors.StructureKind;

public final class TrackSupplier implements E5.a_2 {
    public final int kind;
    public final Object player;
    public final Object group;
    public final int index;

    public TrackSupplier(ExoPlayer player, Tracks.Group group, int index, int kind){
        this.kind = kind; this.player = player; this.group = group; this.index = index;
    }

    /**
     * Kind 3 reuses player as the name prefix and group as the descriptor, and index as the number
     * of entries.
     */
    public TrackSupplier(int index, String name, d6.t_2 descriptor){
        this.kind = 3; this.index = index; this.player = name; this.group = descriptor;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> Media3LivePlayerActivity.showQuality$lambda$33$lambda$32((ExoPlayer) player, (Tracks.Group) group, index);
            case 1 -> Media3LivePlayerActivity.selectQuality$lambda$36$lambda$35((ExoPlayer) player, (Tracks.Group) group, index);
            case 2 -> Media3VodPlayerActivity.audioPickerOption$lambda$52$lambda$51((ExoPlayer) player, (Tracks.Group) group, index);
            default -> {
                // One entry per element, named "<prefix>.<element name>"
                b6.f_2[] sig = new b6.f_2[index];
                int i = 0;
                int iterator = index;
                while (i < iterator) {
                    sig[i] = a.a_2.r((String) player + "." + ((d6.t_2) group).getElementName(i), StructureKind.OBJECT.INSTANCE, new b6.f_2[0]);
                    i++;
                }
                yield sig;
            }
        };
    }
}
