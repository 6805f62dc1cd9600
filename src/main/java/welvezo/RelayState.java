/*
 * Six bytes read from report offsets 4 to 9 and resent together.
 */
package welvezo;

final class RelayState {
 byte data0;
 byte data1;
 byte data2;
 byte data3;
 byte data4;
 byte data5;
}
