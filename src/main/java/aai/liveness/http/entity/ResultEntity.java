/*
 * Carries one API result (token, status, message, error and request data) and moves it between
 * Android components as a Parcelable; writeToParcel sets the field order that any reader must
 * follow.
 */
package aai.liveness.http.entity;

import parcel.ParcelCreator;

import a3d20260515.DeviceSdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 接口返回的结果实体类
 */
public class ResultEntity implements Parcelable {
    public String token;
    public boolean success;
    public String message;
    public Exception error;

    public String requestId;
    public String bizId;
    public String extra;
    public String faceImage;

    public ResultEntity(){}


    @Override
    public final String toString() {
        // Each label piece is produced by DeviceSdk.decode on every call, so toString repeats that
        // decoding each time it runs; values follow the labels in declaration order, except that
        // faceImage comes before extra.
        return DeviceSdk.decode("==we5RXa05WR0xWdzVmUxxwe5RXc05WR0xWdzVmU") +
                DeviceSdk.decode("=cSPlR2bjBCLxcSPlR2cjBCL") + token + '\'' +
                DeviceSdk.decode("==QPzNXZjNWdzBCLxxQPzNXZjNWdzBCL") + success +
                DeviceSdk.decode("=cSPhRXYkBCLxcSPhRXYkBCL") + message + '\'' +
                DeviceSdk.decode("942bpRHclNGelBCL942cpRHclNGelBCL") + error +
                DeviceSdk.decode("=cSPldWYzNXZtBCLxcSPldWYzNXZtBCL") + requestId + '\'' +
                DeviceSdk.decode("n0TYyRHelBCLn0TYyRHelBCL") + bizId + '\'' +
                DeviceSdk.decode("=cSPklkbvlGdjF2cuFmc0BCLxcSPklkcvlGdjF2cuFmc0BCL") + faceImage + '\'' +
                DeviceSdk.decode("==wJ9k3ZlRXYyR3Un5WajlmcwBCLxxwJ9k3ZlRXYyR3Un5WcjlmcwBCL") + extra +
                "'}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        // The boolean travels as a single byte, 1 for true and 0 for false, so the reading side
        // must treat any nonzero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        // The exception is written with Java serialization, so everything it holds, including any
        // cause, has to be serializable for the write to succeed.
        dest.writeSerializable(this.error);
        dest.writeString(this.requestId);
        dest.writeString(this.bizId);
        // faceImage is written before extra, the reverse of their declaration order, so the
        // reading side must take them in this same order.
        dest.writeString(this.faceImage);
        dest.writeString(this.extra);
    }

    public ResultEntity(int kind) {}

    public static final Creator<ResultEntity> CREATOR = new ParcelCreator(29);
}
