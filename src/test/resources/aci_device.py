#!/usr/bin/env python3
"""Test helper: a serial device on a pseudo-terminal whose slave side is linked at the path given.
It prints "ready", then for each command packet it receives ([indicator][opcode 2][length][...])
prints the packet in hex and writes the next answer given in hex on the command line.

    python3 aci_device.py /dev/ttyACM310 040E0401030C00 ...
"""
import os
import signal
import sys
import tty


def main(link, answers):
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.islink(link):
        os.unlink(link)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    try:
        print("ready", flush=True)
        pending = b""
        while True:
            pending += os.read(master, 1024)
            while len(pending) >= 4 and len(pending) >= 4 + pending[3]:
                size = 4 + pending[3]
                print(pending[:size].hex(), flush=True)
                pending = pending[size:]
                if answers:
                    os.write(master, bytes.fromhex(answers.pop(0)))
    finally:
        os.unlink(link)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2:])
