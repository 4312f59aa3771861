package app.licence2;

/** The licence record of this device: token, trusted clock, first run, end-of-service token and token times. */
public final class DeviceRecord {
    public final String token;
    public final ClockState clock;
    public final long firstRunMs;
    public final String eos;
    public final long acceptedMs;
    public final long faultMs;
    public final long backIatMs;
    public final long backDeviceMs;

    public DeviceRecord(String token, ClockState clock, long firstRunMs, String eos, long acceptedMs, long faultMs, long backIatMs, long backDeviceMs) {
        this.token = token;
        this.clock = clock;
        this.firstRunMs = firstRunMs;
        this.eos = eos;
        this.acceptedMs = acceptedMs;
        this.faultMs = faultMs;
        this.backIatMs = backIatMs;
        this.backDeviceMs = backDeviceMs;
    }

    /** Bit i of mask set: field i takes its default ("", a new ClockState or 0); fields 5-7 are always 0. */
    public DeviceRecord(String token, ClockState clock, long firstRunMs, String eos, long acceptedMs, int mask) {
        this((mask & 1) != 0 ? "" : token, (mask & 2) != 0 ? new ClockState() : clock, (mask & 4) != 0 ? 0L : firstRunMs,
                (mask & 8) != 0 ? "" : eos, (mask & 16) != 0 ? 0L : acceptedMs, 0L, 0L, 0L);
    }

    /** Bit i of keep set: field i is kept from r, otherwise it takes the given value (token, firstRunMs and acceptedMs are always kept). */
    public static DeviceRecord copyWith(DeviceRecord r, ClockState clock, String eos, long faultMs, long backIatMs, long backDeviceMs, int keep) {
        return new DeviceRecord(r.token, (keep & 2) != 0 ? r.clock : clock, r.firstRunMs, (keep & 8) != 0 ? r.eos : eos, r.acceptedMs,
                (keep & 32) != 0 ? r.faultMs : faultMs, (keep & 64) != 0 ? r.backIatMs : backIatMs, (keep & 128) != 0 ? r.backDeviceMs : backDeviceMs);
    }
}
