/*
 * Holds lens aperture, sensor exposure time and sensitivity, each of which may be null.
 */
package camera.metadata;

public final class CameraProperties {
    public Float lensAperture;
    public Long sensorExposureTime;
    public Integer sensorSensitivity;
}
