#!/usr/bin/env python3
"""Stand-in for the RF test boards that the RF test tool drives over serial ports.

Each board given on the command line is simulated on its own pseudo-terminal (raw mode), whose
slave side is linked at the path given, with the firmware named before the colon:

    python3 stubs/board.py 802154:/dev/ttyACM90 802154:/dev/ttyACM91

A stale link at that path is replaced. The program prints "ready" on stdout once every link
exists, and removes its links when it ends (SIGTERM or SIGINT). Creating links under /dev needs
root; any other path works as well.

All boards of one process share a simulated air: a board receiving on a channel gets the frames
that another board transmits on that channel, and measures the power of what is on the air.

Firmwares (FIRMWARES below):
  802154  the IEEE 802.15.4 test command line that src/main/resources/802-15-4-RFAPI.xml
          describes (version V0.0.2: prompt "802.15.4 valid cli > ").
  sniffer an 802.15.4 sniffer: it answers the "Version" line with its name only, which is how the
          capture plug-in stand-in (stubs/sniffer/) tells it from the other boards.
"""

import heapq
import itertools
import os
import re
import selectors
import signal
import sys
import termios
import time
import tty

# Time one 802.15.4 frame takes on the air, in seconds.
FRAME_TIME = 0.002
# Received power = transmit power (dBm) - PATH_LOSS - CHANNEL_LOSS per channel above 11.
PATH_LOSS = 50.0
CHANNEL_LOSS = 0.2
# Weakest signal a receiver decodes, and the energy level from which CCA reports a busy channel.
SENSITIVITY = -100
CCA_THRESHOLD = -85


def received_power(tx_power, channel):
    """Power in dBm at a receiver of a board transmitting at tx_power dBm on channel."""
    return int(round(tx_power - PATH_LOSS - CHANNEL_LOSS * (channel - 11)))


def power_level(rssi):
    """LQI / ED scale 0..255 of a received power: -100 dBm gives 0, -20 dBm gives 255."""
    return max(0, min(255, int(round((rssi - SENSITIVITY) * 255 / 80))))


class Loop:
    """Single-threaded event loop: board input and timed actions."""

    def __init__(self):
        self.selector = selectors.DefaultSelector()
        self.timers = []
        self.order = itertools.count()

    def call_later(self, delay, action):
        heapq.heappush(self.timers, (time.monotonic() + delay, next(self.order), action))

    def run(self):
        while True:
            timeout = None
            if self.timers:
                timeout = max(0.0, self.timers[0][0] - time.monotonic())
            for key, _ in self.selector.select(timeout):
                key.data.read()
            now = time.monotonic()
            while self.timers and self.timers[0][0] <= now:
                heapq.heappop(self.timers)[2]()


class Air:
    """The medium shared by the boards of one process."""

    def __init__(self):
        self.radios = []

    def strongest(self, channel, listener):
        """Strongest power (dBm) another board puts on the channel now, or None."""
        powers = []
        for radio in self.radios:
            emission = radio.on_air()
            if radio is not listener and emission is not None and emission[0] == channel:
                powers.append(received_power(emission[1], channel))
        return max(powers) if powers else None

    def send_frame(self, sender, channel, tx_power, payload, last):
        for radio in self.radios:
            if radio is not sender:
                radio.on_frame(channel, received_power(tx_power, channel), payload, last)


class Board:
    """One simulated board: a pty pair whose slave side is linked at `link`. It cuts the host's
    input into command lines and hands them one at a time to its firmware."""

    def __init__(self, link, firmware_class, air, loop):
        self.link = link
        self.loop = loop
        self.master, self.slave = os.openpty()
        # The slave side stays open here, so its raw settings last between host sessions.
        tty.setraw(self.slave)
        os.set_blocking(self.master, False)
        self.pts = os.ttyname(self.slave)
        self.pending = b""
        self.lines = []
        self.busy = False
        self.firmware = firmware_class(self, air)
        air.radios.append(self.firmware)
        loop.selector.register(self.master, selectors.EVENT_READ, self)
        if os.path.islink(link):
            os.unlink(link)
        os.symlink(self.pts, link)

    def read(self):
        try:
            data = os.read(self.master, 4096)
        except OSError:
            return
        parts = re.split(rb"[\r\n]", self.pending + data)
        self.pending = parts.pop()
        self.lines += [p.decode("latin-1").strip() for p in parts if p.strip()]
        self.resume()

    def resume(self):
        """Runs the queued command lines until one keeps the board busy."""
        self.busy = False
        while self.lines and not self.busy:
            self.firmware.command(self.lines.pop(0))

    def write(self, text):
        """Writes to the host; output that nobody reads is dropped once the pty is full."""
        data = text.encode("latin-1")
        while data:
            try:
                data = data[os.write(self.master, data):]
            except OSError:
                return

    def flush_output(self):
        """Drops output the host has not read (left from an earlier session)."""
        termios.tcflush(self.slave, termios.TCIFLUSH)

    def remove_link(self):
        if os.path.islink(self.link) and os.readlink(self.link) == self.pts:
            os.unlink(self.link)


class Firmware:
    """Base of the firmwares: a command line answering each line after echoing it. Radio hooks
    used by the Air do nothing here."""

    PROMPT = "> "

    def __init__(self, board, air):
        self.board = board
        self.air = air

    def command(self, text):
        raise NotImplementedError

    def on_air(self):
        """(channel, power in dBm) of what this board transmits now, or None."""
        return None

    def on_frame(self, channel, rssi, payload, last):
        """A frame another board transmitted on channel, received at rssi dBm."""


class Rf802154(Firmware):
    """IEEE 802.15.4 test firmware: each command is echoed after the prompt, answered with
    "Name: [value]" lines and "[End]", then the prompt is printed without a line end."""

    PROMPT = "802.15.4 valid cli > "
    VERSION = ["Execute command : Version", "PHY valid CLI version : v1.8.0"]

    def __init__(self, board, air):
        super().__init__(board, air)
        self.channel = 11
        self.power = 0
        self.continuous = 0  # 0 off, 1 modulated carrier, 2 continuous wave
        self.sending = False  # a TX_start burst is on the air
        self.rx = False
        self.rx_print = False
        self.received = 0
        self.last_rssi = None
        # True while received frames are printed below the prompt, which is printed again after.
        self.prompt_broken = False
        self.handlers = {
            "set_channel": self.set_channel,
            "set_power": self.set_power,
            "tx_start": self.tx_start,
            "tx_continuous_start": lambda args: self.start_continuous(1),
            "tx_wave_start": lambda args: self.start_continuous(2),
            "tx_continuous_stop": lambda args: self.start_continuous(0),
            "rx_start": lambda args: self.rx_start(False),
            "rx_start_print": lambda args: self.rx_start(True),
            "rx_stop": self.rx_stop,
            "rx_get_lqi": self.rx_get_lqi,
            "rx_get_ed": self.rx_get_ed,
            "rx_get_cca": self.rx_get_cca,
        }

    def command(self, text):
        words = text.split()
        if words[0] == "Version":
            return self.version()
        if self.prompt_broken:
            self.board.write(self.PROMPT)
            self.prompt_broken = False
        self.board.write(text + "\r\n")
        handler = self.handlers.get(words[0])
        if handler is None:
            return self.reply(["Invalid command"])
        handler(words[1:])

    def reply(self, lines):
        self.board.write("".join(line + "\r\n" for line in lines + ["[End]"]) + self.PROMPT)

    def result(self, lines, status="0"):
        self.reply(lines + ["Result: [%s]" % status])

    def version(self):
        """Answered without the prompt before the echo, as the host's handshake expects. It starts
        a host session, so what an earlier session left unread is dropped first."""
        self.board.flush_output()
        self.prompt_broken = False
        self.board.write("Version\r\n")
        self.reply(self.VERSION)

    def set_channel(self, args):
        channel = number(args, 0)
        if channel is None or not 11 <= channel <= 26:
            return self.result([], "INVALID_PARAMETER")
        self.channel = channel
        self.result(["Channel: [%d]" % channel])

    def set_power(self, args):
        power = number(args, 0)
        if power is None:
            return self.result([], "INVALID_PARAMETER")
        self.power = power
        self.result(["Power: [%d]" % power])

    def tx_start(self, args):
        """tx_start <frame> [<count> [<option>]]: sends count frames, answers when done."""
        count = number(args, 1) if len(args) > 1 else 1
        if not args or count is None or count < 0:
            return self.result([], "INVALID_PARAMETER")
        self.sending = True
        self.board.busy = True
        self.send_frames(args[0], count, 0)

    def send_frames(self, payload, count, sent):
        if sent == count:
            self.sending = False
            self.result(["TX complete: [%d]" % count, "TX complete but failed: [0]",
                         "TX CSMA failed: [0]", "TX timeout: [0]", "Last TX result: [0]",
                         "Continuous mode state: [%d]" % self.continuous])
            self.board.resume()
            return

        def frame_sent():
            self.air.send_frame(self, self.channel, self.power, payload, sent + 1 == count)
            self.send_frames(payload, count, sent + 1)
        self.board.loop.call_later(FRAME_TIME, frame_sent)

    def start_continuous(self, mode):
        self.continuous = mode
        self.result(["Continuous mode state: [%d]" % mode])

    def rx_start(self, printing):
        self.rx = True
        self.rx_print = printing
        self.received = 0
        self.last_rssi = None
        self.result([])

    def rx_stop(self, args):
        received, rssi = self.received, self.last_rssi
        self.rx = self.rx_print = False
        self.received, self.last_rssi = 0, None
        if received == 0:
            return self.result(["Frames received: [0]"], "RX_NO_FRAME_RECEIVED")
        self.result(["Frames received: [%d]" % received,
                     "LQI last frame: [%d]" % power_level(rssi), "RSSI: [%d]" % rssi])

    def rx_get_lqi(self, args):
        rssi = self.air.strongest(self.channel, self)
        if rssi is None:
            rssi = self.last_rssi
        self.result(["LQI: [%d]" % (0 if rssi is None else power_level(rssi))])

    def rx_get_ed(self, args):
        rssi = self.air.strongest(self.channel, self)
        self.result(["ED: [%d]" % (0 if rssi is None else power_level(rssi))])

    def rx_get_cca(self, args):
        rssi = self.air.strongest(self.channel, self)
        self.result(["CCA: [%d]" % (1 if rssi is not None and rssi >= CCA_THRESHOLD else 0)])

    def on_air(self):
        if self.sending or self.continuous:
            return (self.channel, self.power)
        return None

    def on_frame(self, channel, rssi, payload, last):
        if not self.rx or channel != self.channel or rssi < SENSITIVITY or self.on_air():
            return
        self.received += 1
        self.last_rssi = rssi
        if self.rx_print:
            if not self.prompt_broken:
                self.board.write("\r\n")
                self.prompt_broken = True
            self.board.write("Frame received: [%s] LQI: [%d] RSSI: [%d]\r\n"
                             % (payload, power_level(rssi), rssi))
            if last:
                self.board.write(self.PROMPT)
                self.prompt_broken = False


class Sniffer(Firmware):
    """802.15.4 sniffer: it captures nothing; it answers "Version" with its name."""

    NAME = "802.15.4 sniffer"

    def command(self, text):
        if text.split()[0] == "Version":
            self.board.write("Version\r\n%s\r\n" % self.NAME)


def number(args, index):
    """The argument at index as an integer, or None."""
    try:
        return int(args[index])
    except (IndexError, ValueError):
        return None


FIRMWARES = {"802154": Rf802154, "sniffer": Sniffer}


def main(argv):
    specs = [arg.split(":", 1) for arg in argv]
    if not specs or any(len(s) != 2 or s[0] not in FIRMWARES for s in specs):
        sys.stderr.write("usage: board.py FIRMWARE:PATH ...  (firmwares: %s)\n"
                         % ", ".join(FIRMWARES))
        return 2
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    signal.signal(signal.SIGINT, lambda *a: sys.exit(0))
    loop = Loop()
    air = Air()
    boards = []
    try:
        for firmware, link in specs:
            boards.append(Board(link, FIRMWARES[firmware], air, loop))
        print("ready " + " ".join(b.link for b in boards), flush=True)
        loop.run()
    finally:
        for board in boards:
            board.remove_link()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
