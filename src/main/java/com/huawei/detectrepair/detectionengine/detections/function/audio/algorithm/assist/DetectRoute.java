/*
 * Enumerates every pairing of seven output devices with four input microphones, 28 routes in all,
 * and turns each into the text tokens used in key-value parameter strings. The constructor maps
 * both device enums to fixed tokens once, when the constants are created. The getters then only
 * concatenate those tokens into mmi_test=on strings, one for the output side and one for the input
 * side. Callers that need the raw devices read them through getOutputDevice and getInputDevice.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * set and get the input and output path
 */
public enum DetectRoute {
    /**
     * Constants are named output first, then input. Each output device appears with all four
     * microphones in the same order.
     */
    RECEIVER_MAIN_MIC(OutputDevice.RECEIVER, InputDevice.MAIN_MIC),

    RECEIVER_SUB_MIC(OutputDevice.RECEIVER, InputDevice.SUB_MIC),

    RECEIVER_MAIN_MIC2(OutputDevice.RECEIVER, InputDevice.MAIN_MIC2),

    RECEIVER_SUB_MIC2(OutputDevice.RECEIVER, InputDevice.SUB_MIC2),

    /**
     * RECEIVER_SPEAKER_MODE routes map to the token smartpa rather than to a name built from the
     * enum.
     */
    RECEIVER_SPEAKER_MODE_MAIN_MIC(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.MAIN_MIC),

    RECEIVER_SPEAKER_MODE_SUB_MIC(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.SUB_MIC),

    RECEIVER_SPEAKER_MODE_MAIN_MIC2(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.MAIN_MIC2),

    RECEIVER_SPEAKER_MODE_SUB_MIC2(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.SUB_MIC2),

    SPEAKER_MAIN_MIC(OutputDevice.SPEAKER, InputDevice.MAIN_MIC),

    SPEAKER_SUB_MIC(OutputDevice.SPEAKER, InputDevice.SUB_MIC),

    SPEAKER_MAIN_MIC2(OutputDevice.SPEAKER, InputDevice.MAIN_MIC2),

    SPEAKER_SUB_MIC2(OutputDevice.SPEAKER, InputDevice.SUB_MIC2),

    MAIN_LEFT_SPEAKER_MAIN_MIC(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.MAIN_MIC),

    MAIN_LEFT_SPEAKER_SUB_MIC(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.SUB_MIC),

    MAIN_LEFT_SPEAKER_MAIN_MIC2(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.MAIN_MIC2),

    MAIN_LEFT_SPEAKER_SUB_MIC2(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.SUB_MIC2),

    MAIN_RIGHT_SPEAKER_MAIN_MIC(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.MAIN_MIC),

    MAIN_RIGHT_SPEAKER_SUB_MIC(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.SUB_MIC),

    MAIN_RIGHT_SPEAKER_MAIN_MIC2(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.MAIN_MIC2),

    MAIN_RIGHT_SPEAKER_SUB_MIC2(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.SUB_MIC2),

    SEC_LEFT_SPEAKER_MAIN_MIC(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.MAIN_MIC),

    SEC_LEFT_SPEAKER_SUB_MIC(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.SUB_MIC),

    SEC_LEFT_SPEAKER_MAIN_MIC2(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.MAIN_MIC2),

    SEC_LEFT_SPEAKER_SUB_MIC2(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.SUB_MIC2),

    SEC_RIGHT_SPEAKER_MAIN_MIC(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.MAIN_MIC),

    SEC_RIGHT_SPEAKER_SUB_MIC(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.SUB_MIC),

    SEC_RIGHT_SPEAKER_MAIN_MIC2(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.MAIN_MIC2),

    SEC_RIGHT_SPEAKER_SUB_MIC2(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.SUB_MIC2);

    /**
     * Tokens appended after output_device= and input_device= in the parameter strings. Changing
     * one changes what every route using that device produces.
     */
    private static final String OUTPUT_SPEAKER = "speaker";

    private static final String OUTPUT_RECEIVER = "receiver";

    private static final String OUTPUT_SMARTPA = "smartpa";

    private static final String OUTPUT_MAIN_LEFT_SPEAKER = "main_left_speaker";

    private static final String OUTPUT_MAIN_RIGHT_SPEAKER = "main_right_speaker";

    private static final String OUTPUT_SEC_LEFT_SPEAKER = "sec_left_speaker";

    private static final String OUTPUT_SEC_RIGHT_SPEAKER = "sec_right_speaker";

    private static final String INPUT_MAIN_MIC = "mainmic";

    private static final String INPUT_SUB_MIC = "submic";

    private static final String INPUT_MAIN_MIC2 = "mainmic2";

    private static final String INPUT_SUB_MIC2 = "submic2";

    private OutputDevice mOutputDevice;

    private InputDevice mInputDevice;

    /**
     * Filled once by the constructor from the two switches below. They stay null only if a device
     * value has no case.
     */
    private String mOutputDeviceStr;

    private String mInputDeviceStr;

    DetectRoute(OutputDevice device, InputDevice inputDevice) {
        mOutputDevice = device;
        mInputDevice = inputDevice;

        // Every current InputDevice value has a case, so the default branch only logs if a value
        // is added without a matching token.
        switch (inputDevice) {
            case MAIN_MIC:
                mInputDeviceStr = INPUT_MAIN_MIC;
                break;

            case SUB_MIC:
                mInputDeviceStr = INPUT_SUB_MIC;
                break;

            case MAIN_MIC2:
                mInputDeviceStr = INPUT_MAIN_MIC2;
                break;

            case SUB_MIC2:
                mInputDeviceStr = INPUT_SUB_MIC2;
                break;

            default:
                Log.e("DetectRoute", "get input para error :" + inputDevice);
        }

        // Same mapping for the output side. A new OutputDevice value needs its own case and token,
        // or the route string ends in output_device=null.
        switch (device) {
            case SPEAKER:
                mOutputDeviceStr = OUTPUT_SPEAKER;
                break;

            case RECEIVER:
                mOutputDeviceStr = OUTPUT_RECEIVER;
                break;

            case RECEIVER_SPEAKER_MODE:
                mOutputDeviceStr = OUTPUT_SMARTPA;
                break;

            case MAIN_LEFT_SPEAKER:
                mOutputDeviceStr = OUTPUT_MAIN_LEFT_SPEAKER;
                break;

            case MAIN_RIGHT_SPEAKER:
                mOutputDeviceStr = OUTPUT_MAIN_RIGHT_SPEAKER;
                break;

            case SEC_LEFT_SPEAKER:
                mOutputDeviceStr = OUTPUT_SEC_LEFT_SPEAKER;
                break;

            case SEC_RIGHT_SPEAKER:
                mOutputDeviceStr = OUTPUT_SEC_RIGHT_SPEAKER;
                break;

            default:
                Log.e("DetectRoute", "get output para error :" + device);
        }
    }

    /**
     * Physical output paths. Each one appears in four route constants.
     */
    public enum OutputDevice {
        RECEIVER,

        RECEIVER_SPEAKER_MODE,

        SPEAKER,

        MAIN_LEFT_SPEAKER,

        MAIN_RIGHT_SPEAKER,

        SEC_LEFT_SPEAKER,

        SEC_RIGHT_SPEAKER
    }

    /**
     * input device
     */
    public enum InputDevice {
        MAIN_MIC,

        SUB_MIC,

        MAIN_MIC2,

        SUB_MIC2
    }

    public InputDevice getInputDevice() {
        return mInputDevice;
    }

    public OutputDevice getOutputDevice() {
        return mOutputDevice;
    }

    /**
     * For SPEAKER_MAIN_MIC this yields mmi_test=on;output_device=speaker.
     */
    public String getOutputDeviceParameter() {
        return "mmi_test=on;output_device=" + mOutputDeviceStr;
    }

    /**
     * For SPEAKER_MAIN_MIC this yields mmi_test=on;input_device=mainmic.
     */
    public String getInputDeviceParameter() {
        return "mmi_test=on;input_device=" + mInputDeviceStr;
    }

    /**
     * True only for the plain SPEAKER output. The left, right, receiver and receiver-speaker-mode
     * outputs all return false.
     */
    public boolean isSpeaker() {
        return mOutputDevice == OutputDevice.SPEAKER;
    }
}
