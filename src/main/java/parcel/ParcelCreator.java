/*
 * Parcelable creator that rebuilds ResultEntity objects, passing its kind to each new entity, and
 * sizes arrays for the parcel framework.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import aai.liveness.http.entity.ResultEntity;

/** Reads parcelled entities back; kind 29, the one in use, is ResultEntity in its writeToParcel order. */
public final class ParcelCreator implements Parcelable.Creator<ResultEntity> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ResultEntity createFromParcel(Parcel in) {
        ResultEntity entity = new ResultEntity(kind);
        // Reads must match the exact order and types the entity was written with; one mismatch
        // misaligns every later field.
        entity.token = in.readString();
        // The flag is a single byte, and any nonzero value reads as true.
        entity.success = in.readByte() != 0;
        entity.message = in.readString();
        entity.error = (Exception) in.readSerializable();
        entity.requestId = in.readString();
        entity.bizId = in.readString();
        entity.faceImage = in.readString();
        entity.extra = in.readString();
        return entity;
    }

    @Override
    public ResultEntity[] newArray(int size) {
        return new ResultEntity[size];
    }
}
