#!/usr/bin/env python3
"""Stand-in for the 802.15.4 sniffer capture plug-in (a Wireshark extcap script) that the RF tool
checks and copies from <working dir>/sniffer/ under this file name.

It answers --extcap-interfaces only: one "interface" line for each serial port (/dev/ttyACM*,
/dev/ttyUSB*) whose board answers the "Version" line as a sniffer does. Of the stand-in boards
(stubs/board.py) those are the ones running the "sniffer" firmware. It captures nothing.
"""

import glob
import os
import select
import sys
import time
import tty

SNIFFER = b"802.15.4 sniffer"
# Time a board has to answer, in seconds.
ANSWER_TIME = 0.3


def is_sniffer(path):
    """True if the board on this serial port answers "Version" with the sniffer's name."""
    try:
        fd = os.open(path, os.O_RDWR | os.O_NOCTTY | os.O_NONBLOCK)
    except OSError:
        return False
    try:
        tty.setraw(fd)
        os.write(fd, b"Version\r\n")
        answer = b""
        end = time.monotonic() + ANSWER_TIME
        while SNIFFER not in answer:
            left = end - time.monotonic()
            if left <= 0 or not select.select([fd], [], [], left)[0]:
                break
            answer += os.read(fd, 4096)
        return SNIFFER in answer
    except OSError:
        return False
    finally:
        os.close(fd)


def main(argv):
    if argv != ["--extcap-interfaces"]:
        sys.stderr.write("usage: %s --extcap-interfaces\n" % os.path.basename(sys.argv[0]))
        return 1
    print("extcap {version=1.0}{help=stand-in of the 802.15.4 sniffer capture plug-in}")
    for path in sorted(glob.glob("/dev/ttyACM*") + glob.glob("/dev/ttyUSB*")):
        if is_sniffer(path):
            print("interface {value=%s}{display=802.15.4 sniffer}" % path)
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
