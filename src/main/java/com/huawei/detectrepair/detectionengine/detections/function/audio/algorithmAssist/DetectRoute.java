/*
 * Pairs every output device with every input device as one route constant, and turns each side
 * into a lowercase token when the constant is built. The two parameter getters wrap those tokens
 * in semicolon-separated key=value strings that switch on mmi_test and name the device. The
 * getters and isSpeaker only read the fields set by the constructor, so a route's strings never
 * change after construction.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmAssist;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Enums for the detection route
 */
public enum DetectRoute {
    /**
     * There are 28 constants, one for each of the 7 OutputDevice values with each of the 4
     * InputDevice values, grouped by output device.
     */
    Receiver_MainMic(OutputDevice.Receiver, InputDevice.MainMic),
    Receiver_SubMic(OutputDevice.Receiver, InputDevice.SubMic),
    Receiver_MainMic2(OutputDevice.Receiver, InputDevice.MainMic2),
    Receiver_SubMic2(OutputDevice.Receiver, InputDevice.SubMic2),

    /**
     * These routes use the output token "smartpa", not a name built from the constant's name, so
     * look up the device string in the constructor rather than guessing it.
     */
    ReceiverSpeakerMode_MainMic(OutputDevice.ReceiverSpeakerMode, InputDevice.MainMic),
    ReceiverSpeakerMode_SubMic(OutputDevice.ReceiverSpeakerMode, InputDevice.SubMic),
    ReceiverSpeakerMode_MainMic2(OutputDevice.ReceiverSpeakerMode, InputDevice.MainMic2),
    ReceiverSpeakerMode_SubMic2(OutputDevice.ReceiverSpeakerMode, InputDevice.SubMic2),

    Speaker_MainMic(OutputDevice.Speaker, InputDevice.MainMic),
    Speaker_SubMic(OutputDevice.Speaker, InputDevice.SubMic),
    Speaker_MainMic2(OutputDevice.Speaker, InputDevice.MainMic2),
    Speaker_SubMic2(OutputDevice.Speaker, InputDevice.SubMic2),

    MainLeftSpeaker_MainMic(OutputDevice.MainLeftSpeaker, InputDevice.MainMic),
    MainLeftSpeaker_SubMic(OutputDevice.MainLeftSpeaker, InputDevice.SubMic),
    MainLeftSpeaker_MainMic2(OutputDevice.MainLeftSpeaker, InputDevice.MainMic2),
    MainLeftSpeaker_SubMic2(OutputDevice.MainLeftSpeaker, InputDevice.SubMic2),

    MainRightSpeaker_MainMic(OutputDevice.MainRightSpeaker, InputDevice.MainMic),
    MainRightSpeaker_SubMic(OutputDevice.MainRightSpeaker, InputDevice.SubMic),
    MainRightSpeaker_MainMic2(OutputDevice.MainRightSpeaker, InputDevice.MainMic2),
    MainRightSpeaker_SubMic2(OutputDevice.MainRightSpeaker, InputDevice.SubMic2),

    SecLeftSpeaker_MainMic(OutputDevice.SecLeftSpeaker, InputDevice.MainMic),
    SecLeftSpeaker_SubMic(OutputDevice.SecLeftSpeaker, InputDevice.SubMic),
    SecLeftSpeaker_MainMic2(OutputDevice.SecLeftSpeaker, InputDevice.MainMic2),
    SecLeftSpeaker_SubMic2(OutputDevice.SecLeftSpeaker, InputDevice.SubMic2),

    SecRightSpeaker_MainMic(OutputDevice.SecRightSpeaker, InputDevice.MainMic),
    SecRightSpeaker_SubMic(OutputDevice.SecRightSpeaker, InputDevice.SubMic),
    SecRightSpeaker_MainMic2(OutputDevice.SecRightSpeaker, InputDevice.MainMic2),
    SecRightSpeaker_SubMic2(OutputDevice.SecRightSpeaker, InputDevice.SubMic2);

    /**
     * Each value here needs a case in the constructor's input switch; one without a case leaves
     * inputDeviceStr null.
     */
    public enum InputDevice {
        MainMic,
        SubMic,
        MainMic2,
        SubMic2
    }

    public enum OutputDevice {
        Receiver,
        ReceiverSpeakerMode,
        Speaker,
        MainLeftSpeaker,
        MainRightSpeaker,
        SecLeftSpeaker,
        SecRightSpeaker
    }

    /**
     * All four fields are assigned once, in the constructor, and only read afterwards.
     */
    private OutputDevice outputDevice;
    private InputDevice inputDevice;
    /**
     * The string tokens are built in the constructor so the parameter getters only concatenate.
     */
    private String inputDeviceStr;
    private String outputDeviceStr;

    /**
     * Get input device.
     *
     * @return input device.
     */
    public InputDevice getInputDevice() {
        return inputDevice;
    }

    /**
     * Get output device.
     *
     * @return output device.
     */
    public OutputDevice getOutputDevice() {
        return outputDevice;
    }

    /**
     * Constructor
     *
     * @param output output device
     * @param input input device
     */
    DetectRoute(OutputDevice output, InputDevice input) {
        this.outputDevice = output;
        this.inputDevice = input;

        // Every current InputDevice value has a case, so default is reached only for a value added
        // later without a case, which leaves the token null and yields "input_device=null".
        switch (input) {
            case MainMic:
                this.inputDeviceStr = "mainmic";
                break;
            case SubMic:
                this.inputDeviceStr = "submic";
                break;
            case MainMic2:
                this.inputDeviceStr = "mainmic2";
                break;
            case SubMic2:
                this.inputDeviceStr = "submic2";
                break;
            default:
                break;
        }

        // Every current OutputDevice value has a case; only an unmapped value reaches default,
        // where the error is logged and the token stays null.
        switch (output) {
            case Speaker:
                this.outputDeviceStr = "speaker";
                break;
            case Receiver:
                this.outputDeviceStr = "receiver";
                break;
            case ReceiverSpeakerMode:
                this.outputDeviceStr = "smartpa";
                break;
            case MainLeftSpeaker:
                this.outputDeviceStr = "main_left_speaker";
                break;
            case MainRightSpeaker:
                this.outputDeviceStr = "main_right_speaker";
                break;
            case SecLeftSpeaker:
                this.outputDeviceStr = "sec_left_speaker";
                break;
            case SecRightSpeaker:
                this.outputDeviceStr = "sec_right_speaker";
                break;
            default:
                Log.e("DetectRoute", "get output para error :" + output);
                break;
        }
    }

    /**
     * Get output device parameter
     *
     * @return output device parameter string
     */
    public String getOutputDeviceParameter() {
        // For example, Speaker_MainMic yields "mmi_test=on;output_device=speaker" and
        // MainLeftSpeaker_SubMic yields "mmi_test=on;output_device=main_left_speaker".
        return "mmi_test=on;output_device=" + outputDeviceStr;
    }

    /**
     * Get input device parameter
     *
     * @return input device parameter string
     */
    public String getInputDeviceParameter() {
        // For example, Receiver_SubMic2 yields "mmi_test=on;input_device=submic2".
        return "mmi_test=on;input_device=" + inputDeviceStr;
    }

    /**
     * Judge current device is speaker or not
     *
     * @return true if it is speaker, false otherwise
     */
    public boolean isSpeaker() {
        // Only OutputDevice.Speaker counts here; the main/secondary left and right speakers and
        // ReceiverSpeakerMode all return false.
        return outputDevice == OutputDevice.Speaker;
    }
}
