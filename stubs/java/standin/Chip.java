/*
 * Stand-in for a tuning chip, the device at the other end of the app's Bluetooth link, used because
 * there is no device here. com.blueradios.Brsp (stand-in) hands it the bytes the app writes and
 * delivers its answers as notifications. It speaks the app's protocols
 * and answers every command from the state it keeps:
 *   - CRE (serial 85/84): plain text, "<cmd> [values]\r" in, "<cmd> <values>\r\nReady." out, sent
 *     in notifications of at most 20 bytes; unknown "name [values]" lines are kept as config values
 *     and echoed, anything else gets "Error: Undefined Command!".
 *   - CRS, RS, GTS, GTS Black (52, 42/44/46, 62/64/66, 72/74/76): 6-byte frames "0D id lo hi chk 0D",
 *     one answer frame with the request's id per frame; the first write after connecting must be
 *     the key exchange message (ChipCipher, the chip's half of the app's EncryptionTools scheme);
 *     encrypted packets are decrypted, a frame inside is answered with an encrypted frame, other
 *     payloads are kept as config data.
 *   - XLR (1): 6-byte frames, btslp only (0x14 read, 0x12 write), never encrypted.
 * PIN = the last 6 serial digits (binary chips report its low 16 bits). A warm-up countdown runs in
 * real time; it starts with the warm-up time when the engine starts (bit 2 of the status) while
 * tuning is on, and ends at 0, on "wsk" or through setCountdown.
 * Chips are made by ChipRegistry from standin/chips.txt.
 */
package standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Chip {
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final int NOTIFICATION_SIZE = 20;
    private static final String READY = "\r\nReady.";
    private static final String ERROR = "Error: Undefined Command!";
    private static final int INACTIVE = 0xFFFF;
    private static final int ENGINE_RUNNING = 4;

    private enum Transport { TEXT, ENCRYPTED_FRAMES, XLR_FRAMES }

    private final String serial;
    private final String address;
    private final String name;
    private final Transport transport;
    private final int pin;

    private int performance;
    private int switchOff;
    private int switchOn;
    private int jumperPerformance;
    private int jumperSwitchOff;
    private int jumperSwitchOn;
    private int tuning = 1;
    private int warmupTime;
    private int warmupActivation;
    private boolean countdownRunning;
    private long countdownEnd;
    private int version = 181;
    private int engineStatus;
    private boolean pairingsCleared;
    private boolean silent;
    private final List<String> config = new ArrayList<>();

    // the open link
    private boolean linked;
    private ChipCipher cipher;
    private final StringBuilder textInput = new StringBuilder();

    Chip(String serial, String address, String name) {
        this.serial = serial;
        this.address = address;
        this.name = name;
        this.transport = transportOf(serial);
        this.pin = Integer.parseInt(serial.substring(serial.length() - 6));
        this.performance = transport == Transport.XLR_FRAMES ? 3 : 0;
    }

    private static Transport transportOf(String serial) {
        if (serial.startsWith("85") || serial.startsWith("84")) {
            return Transport.TEXT;
        }
        if (serial.startsWith("1")) {
            return Transport.XLR_FRAMES;
        }
        for (String prefix : new String[] {"52", "42", "44", "46", "62", "64", "66", "72", "74", "76"}) {
            if (serial.startsWith(prefix)) {
                return Transport.ENCRYPTED_FRAMES;
            }
        }
        throw new IllegalArgumentException("No chip family has serial " + serial);
    }

    public String getSerial() {
        return serial;
    }

    /** The Bluetooth address (MAC), upper case. */
    public String getAddress() {
        return address;
    }

    /** The advertised Bluetooth name. */
    public String getName() {
        return name;
    }

    /** The PIN as this chip reports it: 6 digits, binary chips their low 16 bits. */
    public int getPin() {
        return transport == Transport.TEXT ? pin : pin & 0xFFFF;
    }

    /**
     * A silent chip never answers: it is seen in scans, but each connection attempt fails, and an
     * open link gets no answers.
     */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized boolean isSilent() {
        return silent;
    }

    /** True while a link to the app is open. */
    public synchronized boolean isLinked() {
        return linked;
    }

    /** Engine status bits; 4 = engine running. Starting the engine with tuning on starts the warm-up countdown. */
    public synchronized void setEngineStatus(int engineStatus) {
        boolean started = (engineStatus & ENGINE_RUNNING) != 0 && (this.engineStatus & ENGINE_RUNNING) == 0;
        this.engineStatus = engineStatus & 0xFFFF;
        if (started && tuning != 0 && warmupTime > 0) {
            setCountdown(warmupTime);
        }
    }

    public synchronized int getEngineStatus() {
        return engineStatus;
    }

    /** Starts a warm-up countdown of the given seconds (1..65534); 0 or 0xFFFF ends it. */
    public synchronized void setCountdown(int seconds) {
        countdownRunning = seconds > 0 && seconds < INACTIVE;
        countdownEnd = now() + seconds * 1000L;
    }

    /** Seconds left of the warm-up countdown, 0 when none runs. */
    public synchronized int getCountdown() {
        long left = countdownEnd - now();
        if (!countdownRunning || left <= 0) {
            countdownRunning = false;
            return 0;
        }
        return (int) ((left + 999) / 1000);
    }

    /** btslp: CRE/CRS raw, RS/GTS/GTS Black (mode << 8) | performance, XLR 0..6. */
    public synchronized void setPerformance(int performance) {
        this.performance = performance & 0xFFFF;
    }

    public synchronized int getPerformance() {
        return performance;
    }

    /** bttlh (CRE). */
    public synchronized int getSwitchOff() {
        return switchOff;
    }

    /** bttll (CRE). */
    public synchronized int getSwitchOn() {
        return switchOn;
    }

    /** ten: 1 tuning on, 0 off. */
    public synchronized int getTuning() {
        return tuning;
    }

    /** wti, seconds. */
    public synchronized int getWarmupTime() {
        return warmupTime;
    }

    /** Software version as a number, 181 = "1.8.1". */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /** True once the app has cleared the chip's pairings (btcp). */
    public synchronized boolean hasClearedPairings() {
        return pairingsCleared;
    }

    /** Config values received: CRE lines of names it does not know, binary payloads (hex) that are not frames. */
    public synchronized List<String> getConfig() {
        return Collections.unmodifiableList(new ArrayList<>(config));
    }

    // --- the link (called by com.blueradios.Brsp) ---

    /** Answers a connection request: opens a fresh link, or false if the chip is silent. */
    public synchronized boolean openLink() {
        if (silent) {
            return false;
        }
        linked = true;
        cipher = transport == Transport.ENCRYPTED_FRAMES ? new ChipCipher() : null;
        textInput.setLength(0);
        return true;
    }

    public synchronized void closeLink() {
        linked = false;
        cipher = null;
        textInput.setLength(0);
    }

    /** Takes the bytes of one write and returns the notifications it answers with, in order. */
    public synchronized List<byte[]> receive(byte[] bytes) {
        List<byte[]> answers = new ArrayList<>();
        if (!linked || silent) {
            return answers;
        }
        if (transport == Transport.TEXT) {
            receiveText(bytes, answers);
        } else if (cipher != null && !cipher.hasKey()) {
            byte[] reply = cipher.answerKeyExchange(bytes);
            if (reply != null) {
                answers.add(reply);
            }
        } else if (isFrame(bytes)) {
            byte[] answer = answerFrame(bytes);
            if (answer != null) {
                answers.add(answer);
            }
        } else if (cipher != null) {
            byte[] plain = cipher.decrypt(bytes);
            if (plain != null && isFrame(plain)) {
                byte[] answer = answerFrame(plain);
                if (answer != null) {
                    answers.add(cipher.encrypt(answer));
                }
            } else if (plain != null) {
                config.add(hex(plain));
            }
        }
        return answers;
    }

    // --- plain text (CRE) ---

    private void receiveText(byte[] bytes, List<byte[]> answers) {
        textInput.append(new String(bytes, ASCII));
        int end;
        while ((end = textInput.indexOf("\r")) >= 0) {
            String line = textInput.substring(0, end).replace("\n", "").trim();
            textInput.delete(0, end + 1);
            if (!line.isEmpty()) {
                byte[] answer = (answerText(line) + READY).getBytes(ASCII);
                for (int i = 0; i < answer.length; i += NOTIFICATION_SIZE) {
                    byte[] part = new byte[Math.min(NOTIFICATION_SIZE, answer.length - i)];
                    System.arraycopy(answer, i, part, 0, part.length);
                    answers.add(part);
                }
            }
        }
    }

    private String answerText(String line) {
        String[] words = line.split("\\s+");
        String command = words[0];
        int[] values = new int[words.length - 1];
        try {
            for (int i = 1; i < words.length; i++) {
                values[i - 1] = Integer.parseInt(words[i].startsWith("+") ? words[i].substring(1) : words[i]);
            }
        } catch (NumberFormatException e) {
            return line + "\r\n" + ERROR;
        }
        boolean set = values.length > 0;
        switch (command) {
            case "ver":
                return "ver\r\nSW-Version: " + versionText();
            case "btp":
                return "btp " + pin;
            case "btslp":
                performance = set ? values[0] : performance;
                return "btslp " + performance;
            case "bttlh":
                switchOff = set ? values[0] : switchOff;
                return "bttlh " + switchOff;
            case "bttll":
                switchOn = set ? values[0] : switchOn;
                return "bttll " + switchOn;
            case "hwslp":
                jumperPerformance = set ? values[0] : jumperPerformance;
                return "hwslp " + jumperPerformance;
            case "hwtlh":
                jumperSwitchOff = set ? values[0] : jumperSwitchOff;
                return "hwtlh " + jumperSwitchOff;
            case "hwtll":
                jumperSwitchOn = set ? values[0] : jumperSwitchOn;
                return "hwtll " + jumperSwitchOn;
            case "wti":
                warmupTime = set ? values[0] : warmupTime;
                return "wti " + warmupTime;
            case "ten":
                tuning = set ? (values[0] != 0 ? 1 : 0) : tuning;
                return "ten " + tuning;
            case "stat":
                return "stat " + Integer.toHexString(engineStatus);
            case "wst":
                int left = getCountdown();
                return "wst " + (left > 0 ? 1 : 0) + " " + left;
            case "wsk":
                countdownRunning = false;
                return "wsk";
            case "btwup":
                warmupActivation = set ? values[0] : warmupActivation;
                return "btwup " + warmupActivation;
            case "btcp":
                pairingsCleared = true;
                return "btcp";
            case "sav":
            case "def":
                return command;
            default:
                if (command.matches("[a-z][a-z0-9_]*")) {
                    config.add(line);
                    return line;
                }
                return line + "\r\n" + ERROR;
        }
    }

    private String versionText() {
        StringBuilder text = new StringBuilder();
        for (char digit : String.valueOf(version).toCharArray()) {
            text.append(text.length() > 0 ? "." : "").append(digit);
        }
        return text.toString();
    }

    // --- binary frames ---

    private static boolean isFrame(byte[] bytes) {
        return bytes.length == 6 && bytes[0] == 0x0D && bytes[5] == 0x0D && bytes[4] == (byte) (bytes[1] ^ bytes[2] ^ bytes[3]);
    }

    private static byte[] frame(int id, int value) {
        byte lo = (byte) (value & 0xFF);
        byte hi = (byte) ((value >> 8) & 0xFF);
        return new byte[] {0x0D, (byte) id, lo, hi, (byte) (id ^ lo ^ hi), 0x0D};
    }

    private byte[] answerFrame(byte[] request) {
        int id = request[1] & 0xFF;
        int value = (request[2] & 0xFF) | ((request[3] & 0xFF) << 8);
        if (transport == Transport.XLR_FRAMES) {
            if (id == 0x12) {
                performance = value;
            }
            return id == 0x12 || id == 0x14 ? frame(id, performance) : null;
        }
        switch (id) {
            case 0x10:
                warmupTime = value;
                return frame(id, warmupTime);
            case 0x15:
                return frame(id, warmupTime);
            case 0x11:
                return frame(id, engineStatus);
            case 0x12:
                performance = value;
                return frame(id, performance);
            case 0x14:
                return frame(id, performance);
            case 0x13:
                pairingsCleared = true;
                return frame(id, 0);
            case 0x16:
                int left = getCountdown();
                return frame(id, left > 0 ? left : INACTIVE);
            case 0x17:
                return frame(id, getPin());
            case 0x18:
                return frame(id, version);
            case 0x1A:
                tuning = value != 0 ? 1 : 0;
                return frame(id, tuning);
            case 0x19:
                return frame(id, tuning);
            case 0x1B:
                countdownRunning = false;
                return frame(id, 0);
            default:
                return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    @Override
    public String toString() {
        return "Chip{" + serial + ", " + address + ", \"" + name + "\"}";
    }
}
