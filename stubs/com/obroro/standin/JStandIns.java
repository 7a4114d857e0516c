// Starts the stand-ins for the outside services on ports of this machine: Blip (default 8091), Firebase
// (default 8092) and GuestCenter (default 8093); the ports can be given as the three arguments.
package com.obroro.standin;

public class JStandIns {

	public static void main(String[] args) throws Exception {
		int blip = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		int firebase = args.length > 1 ? Integer.parseInt(args[1]) : 8092;
		int guestCenter = args.length > 2 ? Integer.parseInt(args[2]) : 8093;
		new JBlipStandIn(blip).start();
		new JFirebaseStandIn(firebase).start();
		new JGuestCenterStandIn(guestCenter).start();
		System.out.println("Blip em http://127.0.0.1:" + blip + ", Firebase em http://127.0.0.1:" + firebase
				+ ", GuestCenter em http://127.0.0.1:" + guestCenter);
	}
}
