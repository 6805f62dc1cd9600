/*
 * Command line entry point that parses its arguments, creates an FtdiRelayBoard or McpRelayBoard
 * and drives it through the RelayBoard methods. With one argument it prints the error table, the
 * usage text or the device lists. With exactly four arguments it reads a serial number or ID=n, a
 * board type, a command (a relay number, ALL, TURN, TIMER or TEMP) and a value, then opens the
 * board, runs the command and closes it. Most failures go through exitWithError, which ends the
 * process with status 1, so the static fields live for a single command only.
 */
package welvezo;

import java.util.logging.LogManager;

/*
 * Command line tool for USB relay boards with FT245RL, FT232RL or MCP2200 chipsets.
 * A board is addressed either by its serial number or by its ID in the device list.
*/

public class WelveZo {
    
    /**
     * Set from the board-type argument and used by every later step of the four-argument path.
     */
    private static RelayBoard board;
    private static int deviceId;
    /**
     * Holds the reply string of the last board call, which is "Error" when the board call failed.
     */
    private static String result;
    
    public static void main(String[] args) {
        // Removes all logging handlers, so nothing logged through java.util.logging reaches the
        // console next to the tool's output.
        LogManager.getLogManager().reset();
        // Only 0, 1 and 4 arguments lead to an action. Two or three arguments give error 5, and
        // more than four give error 4.
        switch(args.length) {
            case 0: {printUsage();break;}
            case 1: {
                String argument = args[0];
                // Keywords match in any case, so errors, Errors and ERRORS all select this branch.
                if(argument.toUpperCase().equalsIgnoreCase("ERRORS")) {
                    for (int i=0; i < ErrorMessages.messages.length; i++)
                    System.out.println(i+" - "+ErrorMessages.messages[i]);
                }
                else if (argument.toUpperCase().equalsIgnoreCase("HELP")
                      || argument.toUpperCase().equalsIgnoreCase("--HELP")
                      || argument.toUpperCase().equalsIgnoreCase("-H")
                      || argument.toUpperCase().equalsIgnoreCase("/?")) printUsage();
                else if (argument.toUpperCase().equalsIgnoreCase("LIST")) {
                     System.out.println("Serial number [Description] [ID]");
                    
                     // The two counts only decide whether error 3 is printed, which needs both to
                     // be zero. That message goes to standard error, but the program still ends
                     // normally.
                     board = new FtdiRelayBoard();
                     System.out.println("FTDI devices:");
                     int FTListCount = board.countDevices();
                     board = new McpRelayBoard();
                     System.out.println("MCP devices:");
                     int MCPListCount = board.countDevices();
                     if (FTListCount == 0 && MCPListCount == 0)
                        System.err.println(ErrorMessages.messages[3]);
                }
                else exitWithError(5);
            };
                break;
                // args[0] is the device, args[1] the board type, args[2] the command and args[3]
                // its value.
                case 4: {
                    // Types 4, 8 and 16 use FtdiRelayBoard with relayType equal to the relay
                    // count. 4v2 and 8v2 use McpRelayBoard with relayType 0 and 1, which
                    // relayCount turns into 4 and 8.
                    if (args[1].equalsIgnoreCase("4")
                     || args[1].equalsIgnoreCase("8")
                     || args[1].equalsIgnoreCase("16")) {
                        board = new FtdiRelayBoard();
                        board.relayType = Integer.parseInt(args[1]);
                    }
                    else if (args[1].equalsIgnoreCase("4v2")) {
                        board = new McpRelayBoard();
                        board.relayType = 0;
                    }
                    else if (args[1].equalsIgnoreCase("8v2")) {
                        board = new McpRelayBoard();
                        board.relayType = 1;
                    }
                    else exitWithError(7);
                    // An ID= prefix in any case selects addressing by list position; anything else
                    // is taken as a serial number.
                    if (args[0].length() >= 3
                            && args[0].substring(0, 3).toUpperCase().equalsIgnoreCase("ID="))
                    {
                        try { 
                            // Strips the prefix in each of its four case spellings, so "id=2"
                            // becomes 2. A non-numeric remainder gives error 8.
                            deviceId = Integer.parseInt(
                                       args[0]
                                           .replaceAll("ID=", "")
                                           .replaceAll("id=","")
                                           .replaceAll("Id=","")
                                           .replaceAll("iD=",""));
                        }catch (Exception ex) { exitWithError(8); }
                        // Negative IDs are rejected before any device is touched.
                        if (deviceId < 0)
                            exitWithError(24);
                        try {
                            // openById signals failure with the string "Error". An index past the
                            // list can instead surface as IndexOutOfBoundsException, which maps to
                            // error 23.
                            if (board.openById(deviceId).equalsIgnoreCase("Error"))
                                exitWithError(2);
                        }
                        catch (IndexOutOfBoundsException ex) { exitWithError(23); }
                           
                    }
                    else {               
                          // The required serial length depends on the board class: exactly 8
                          // characters for FtdiRelayBoard types and exactly 10 for McpRelayBoard
                          // types. Too long and too short have separate errors, 0/1 and 21/22.
                          if (board.relayType == 16 || board.relayType == 4 || board.relayType == 8) {
                              if (args[0].length() > 8)
                                    exitWithError(0);
                              if (args[0].length() < 8)
                                    exitWithError(1);
                          } else {
                              if (args[0].length() > 10)
                                    exitWithError(21);
                              if (args[0].length() < 10)
                                    exitWithError(22);
                          }
                          if (board.openBySerial(args[0]).equalsIgnoreCase("Error")) exitWithError(2);
                    }
                    // For types 4, 8 and 16 the opened device's name must contain the chip string
                    // expected for that count, or error 26 follows. Types 0 and 1 skip this check.
                    if (((board.relayType==4 || board.relayType==8) && (!board.getDeviceName().contains("FT245R")))
                    || ((board.relayType==16) && (!board.getDeviceName().contains("FT232R"))))
                        exitWithError(26);
                    // open() answers "OK" or a message that is printed as it is before exiting
                    // with status 1.
                    String initResult = board.open();
                    if (!initResult.equalsIgnoreCase("OK")) {
                        System.err.println(initResult);
                        System.exit(1);
                    }
                    // ALL takes 0, 1 or STATUS and prints the relay code with relay 1 first. For
                    // example, a 4-relay board with relays 1 and 3 on reads back bits 0b0101,
                    // which prints as "1010".
                    if (args[2].toUpperCase().equalsIgnoreCase("ALL")) {
                        if (args[3].equalsIgnoreCase("0")) result = board.turnAllOff();
                        else if (args[3].equalsIgnoreCase("1")) result = board.turnAllOn();
                        else if (args[3].toUpperCase().equalsIgnoreCase("STATUS")) result = board.getAllStatus();
                        else exitWithError(6);
                        if (!result.equalsIgnoreCase("Error"))
                            System.out.println(result);
                        else
                            exitWithError(12);
                    } else if (args[2].toUpperCase().equalsIgnoreCase("TURN")) {
                                // The code must contain only 0s and 1s (error 10) and be exactly
                                // as long as the relay count (error 25). On success the code as
                                // typed is echoed, not the value read back.
                                if (!args[3].matches("[01]+")) exitWithError(10);
                                if (((board.relayType==4 && args[3].length()==4)
                                ||  (board.relayType==8 && args[3].length()==8)
                                ||  (board.relayType==16 && args[3].length()==16)
                                ||  (board.relayType==0 && args[3].length()==4)
                                ||  (board.relayType==1 && args[3].length()==8))) {
                                     result =  board.turnRelays(args[3]);
                                }
                                else exitWithError(25);
                                if (!result.equalsIgnoreCase("Error"))
                                    System.out.println(args[3]);
                                else exitWithError(2);
                    } else if (args[2].toUpperCase().equalsIgnoreCase("TIMER")) {
                                int cycleCount = 0;
                                // The value has the form cycles,code1,delay1,code2,delay2,...;
                                // requiring an odd field count of at least 3 gives every code a
                                // delay. For example, "2,1111,100,0000,100" has 5 fields and runs
                                // two cycles of all on for 100 ms, then all off for 100 ms.
                                String params[] = args[3].split(",");
                                if (params.length < 3 || params.length % 2 == 0) {
                                    exitWithError(14);
                                }
                                try {
                                     // A non-numeric count gives error 15. A zero or negative
                                     // count passes and runs no cycles.
                                     cycleCount = Integer.parseInt(params[0]);
                                }
                                catch (Exception ex) {
                                    exitWithError(15);                       
                                }

                                for (int currentCycle = 0;
                                         currentCycle < cycleCount;
                                         currentCycle++) {
                                        System.out.println("Cycle " + (currentCycle + 1) +"/"+cycleCount);
                                        // i visits the code fields 1, 3, 5 and so on, with each
                                        // code's delay at i+1.
                                        for (int i = 1; i < params.length; i += 2) {
                                            try {      
                                                  if (!params[i].matches("[01]+")) exitWithError(10);
                                                  if (((board.relayType==4 && params[i].length()==4)
                                                  || (board.relayType==8 && params[i].length()==8)
                                                  || (board.relayType==16 && params[i].length()==16)
                                                  || (board.relayType==0 && params[i].length()==4)
                                                  || (board.relayType==1 && params[i].length()==8))) {
                                                           result =  board.turnRelays(params[i]);
                                                  }
                                                  else exitWithError(25);
                                                  if (!result.equalsIgnoreCase("Error")) {
                                                      System.out.println(params[i]);
                                                      // Sleeps for the given number of milliseconds after
                                                      // the state is set. A non-numeric delay throws and
                                                      // ends in error 16 below.
                                                      Thread.sleep(Integer.parseInt(params[i+1]));
                                                  }
                                                  else exitWithError(2);
                                            }
                                            catch (Exception ex) {
                                                exitWithError(16);                       
                                            }
                                        
                                        }
                                }
                    }else if (args[2].toUpperCase().equalsIgnoreCase("TEMP")) {
                        // Only relayType 4 supports temperature (error 19 otherwise). The value
                        // must be exactly F or C in upper case (error 20).
                        if (board.relayType == 4) {
                            if (args[3].equals("F"))     
                               result = board.getTemperatureF();
                            else if (args[3].equals("C"))
                               result = board.getTemperatureC();
                            else exitWithError(20);
                            if (!result.equalsIgnoreCase("Error"))
                            System.out.println(result);
                            else exitWithError(17);
                        }
                        else exitWithError(19);
                    }else {
                            try {
                                // Any other command must be a relay number; a non-number throws
                                // and ends in error 12.
                                int relayNumber = Integer.parseInt(args[2]);
                                if (relayNumber < 0) exitWithError(13);
                                // The upper bound is 8 for type 1, 4 for type 0 and otherwise the
                                // type itself. Relay 0 passes this test, but setRelay and
                                // getRelayStatus answer "Error" for it, which leads to error 12.
                                if ((board.relayType == 1 && relayNumber <= 8)
                                        ||    (board.relayType==0 && relayNumber <= 4)
                                        ||    (relayNumber <= board.relayType)) {
                                    if (args[3].equalsIgnoreCase("0")) result = board.setRelay(relayNumber,0);
                                    else if (args[3].equalsIgnoreCase("1")) result = board.setRelay(relayNumber,1);
                                    else if (args[3].toUpperCase().equalsIgnoreCase("STATUS")) result = board.getRelayStatus(relayNumber);
                                    else exitWithError(10);
                                    if (!result.equalsIgnoreCase("Error")) System.out.println(result);
                                        else exitWithError(12);
                                } else exitWithError(13);
                            }catch (Exception ex) { exitWithError(12); }
                         }
                    // The literal comes first so that a null result, as after a TIMER value with
                    // zero cycles, does not throw.
                    if ("Error".equalsIgnoreCase(result)) exitWithError(2);       
                    // Reached only on success, since every error above ends the process first.
                    board.close();
                };
                break;
            default: 
                // Reached for 2, 3 or more than 4 arguments.
                if(args.length < 4) exitWithError(5);
                if(args.length > 4) exitWithError(4);
            break;
        }
    }

    /**
     * Callers rely on this never returning, so code after a call in the same branch runs only when
     * no error occurred. For example, after error 7 the board stays null and is never used.
     */
    private static void exitWithError(int errorId) {
        System.err.println(ErrorMessages.messages[errorId]);
        System.exit(1);
    }

    /**
     * Text shown for no arguments and for the help keywords. The examples follow the argument
     * order that main expects.
     */
    private static void printUsage() {
        System.out.println("Usage:");
        System.out.println("\tlist: List current devices. Since ver.2.6 there are two lists - one for FTDI and one for MCP devices.");
        System.out.println("\thelp | --help | -h | /? : Print this help");
        System.out.println("\t[Device Serial Number or ID] [Relay Count {4|8|16}] [Relay X|all] [On/Off {0|1}]: Turn on or off relay X on device with specified Serial Number or ID");
        System.out.println("\t[Device Serial Number or ID] [Relay Count {4|8|16}] [Relay X|all] [status]: Return 1 for working relay and 0 for stopped relay.");
        System.out.println("\t[Device Serial Number or ID] [Relay Count {4|8|16}] Turn [(0|1)^N]: Set status for all N relays where N is the count of relays.");
        System.out.println("\t[Device Serial Number or ID] [Relay Count {4|8|16}] temp [C|F]: Get temperature in C or F.");
        System.out.println("\t[Device Serial Number or ID] [Relay Count {4|8|16}] timer [M,(0|1)^N,T1,(0|1)^N,T2...]: Executes timer/pulses where M is the number of iterations (cycles), N is the count of relays, T1 is the time in miliseconds for the first state, T2 for second state....");
        System.out.println("Info:");
        System.out.println("\t>>> Kestrel Relay Command Line Tool <<<");
        System.out.println("\tVersion: 2.6 / 02 June 2016");
        System.out.println("\tContact: support@kestrel.example");
        System.out.println("\tWeb site: www.kestrel.example");
        System.out.println("Examples:");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 4 1 1");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 4v2 1 1");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 8 3 0");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 8 3 status");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 4 turn 1010");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 4v2 turn 1010");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 16 all 1");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 16 all 0");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar DAE00000 16 all status");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 1 1");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4v2 1 1");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 8 3 0");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 turn 1010");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4v2 turn 1010");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 16 all 1");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 16 all 0");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 timer 10,1111,100,0000,100");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4v2 timer 10,1111,100,0000,100");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 timer 10,1010,100,0101,200,0000,500,1111,900");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4v2 timer 10,1010,100,0101,200,0000,500,1111,900");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 timer 1,0000,500,1111,500");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4v2 timer 1,0000,500,1111,500");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 temp C");
        System.out.println("\tjava -jar KestrelRelayCommandLineTool.jar ID=0 4 temp F");
    }
}
