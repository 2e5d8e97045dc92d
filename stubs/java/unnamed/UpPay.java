/*
 * STAND-IN for the Payeco pay plugin (a billing service that can't be had here).
 */
package unnamed;

public class UpPay {
}
