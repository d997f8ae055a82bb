#!/usr/bin/env python3
"""Stand-in for the RF test boards that the RF test tool drives over serial ports.

Each board given on the command line is simulated on its own pseudo-terminal (raw mode), whose
slave side is linked at the path given, with the firmware named before the colon:

    python3 stubs/board.py 802154:/dev/ttyACM90 802154:/dev/ttyACM91
    python3 stubs/board.py ble:/dev/ttyACM92 ble,ota:/dev/ttyACM93

A stale link at that path is replaced, and so is any other link in its folder to the same pty
(left by a board process that was killed). The program prints "ready" on stdout once every link
exists, and removes its links when it ends (SIGTERM or SIGINT). Creating links under /dev needs
root; any other path works as well.

All boards of one process share a simulated air: a board receiving on a channel gets the frames
that another board transmits on that channel, and measures the power of what is on the air.

Firmwares (FIRMWARES below):
  802154  the IEEE 802.15.4 test command line that src/main/resources/802-15-4-RFAPI.xml
          describes (version V0.0.2: prompt "802.15.4 valid cli > ").
  thread  an OpenThread command line (the commands of src/main/resources/openthreadapi.xml):
          thread boards with the same PAN id and channel form one network.
  ble     a BLE controller answering H4 command packets as the tool's ACI/HCI tables define
          them (bletoolaciprotocol): versions of a V3 stack, tone, transmitter and receiver
          tests, RSSI; advertising, scanning, connections and a small GATT server (the peer
          side); any other command gets a plain success. With the option ota (ble,ota:PATH)
          the board advertises by itself as an application that can be updated over the air,
          and its OTA loader takes an image.
  sniffer an 802.15.4 sniffer: it answers the "Version" line with its name only, which is how the
          capture plug-in stand-in (stubs/sniffer/) tells it from the other boards.
"""

import hashlib
import heapq
import ipaddress
import itertools
import os
import re
import selectors
import signal
import struct
import sys
import termios
import time
import tty
import zlib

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

    def __init__(self, link, firmware_class, air, loop, options=()):
        self.link = link
        self.loop = loop
        self.options = options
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
        # Another link to this pty is stale (its board process was killed before removing it):
        # left, it would show this board a second time under another name.
        folder = os.path.dirname(os.path.abspath(link))
        for name in os.listdir(folder):
            other = os.path.join(folder, name)
            try:
                if other != os.path.abspath(link) and os.path.islink(other) and os.readlink(other) == self.pts:
                    os.unlink(other)
            except OSError:
                pass

    def read(self):
        try:
            data = os.read(self.master, 4096)
        except OSError:
            return
        if self.firmware.PACKETS:
            return self.firmware.receive(data)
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
    # True for a firmware that cuts the host's bytes into packets itself (receive), not lines.
    PACKETS = False

    def __init__(self, board, air):
        self.board = board
        self.air = air

    def command(self, text):
        raise NotImplementedError

    def receive(self, data):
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


class OpenThread(Firmware):
    """OpenThread command line: each line is echoed, answered with its output lines and "Done"
    (or "Error <n>: <text>"), then the prompt "> " is printed without a line end. The thread boards
    of one process whose thread is started with the same PAN id and channel form one network: the
    first router-eligible board to start leads it, later ones become routers, a board that is not
    router-eligible attaches as the child of a router."""

    VERSION = "OPENTHREAD/1.3.0; SIMULATION; stand-in board"
    MESH_PREFIX = bytes.fromhex("fddead00beef0000")
    PANID_BROADCAST = 0xFFFF
    ROUTER_IDS = 63
    MAX_CHILD_ID = 511
    # Diagnostic values: extended MAC address, address16, route64, leader data, child table.
    TLV_EXT_MAC, TLV_ADDRESS16, TLV_ROUTE64, TLV_LEADER_DATA, TLV_CHILD_TABLE = 0, 1, 5, 6, 16
    # Child table entry: timeout field (5 bits, 2^8 s) and mode (rx-on, full device, full data).
    CHILD_TIMEOUT = 8
    CHILD_MODE = 0x0b
    # Route64 entry of a neighbour router: link quality out 3, in 3, route cost 1.
    ROUTE_TO_NEIGHBOUR = 0xf1
    ROUTE_TO_SELF = 0x01

    def __init__(self, board, air):
        super().__init__(board, air)
        self.extaddr = hashlib.sha256(board.link.encode()).digest()[:8]
        self.panid = self.PANID_BROADCAST
        self.channel = 11
        self.up = False
        self.started = False
        self.router_eligible = True
        self.role = "disabled"
        self.router_id = None
        self.parent = None
        self.child_id = None
        self.handlers = {
            "version": lambda args: self.done([self.VERSION]),
            "panid": self.cmd_panid,
            "channel": self.cmd_channel,
            "ifconfig": self.cmd_ifconfig,
            "thread": self.cmd_thread,
            "routereligible": self.cmd_routereligible,
            "state": lambda args: self.done([self.role]),
            "rloc16": lambda args: self.done(["%04x" % self.rloc16()]),
            "extaddr": lambda args: self.done([self.extaddr.hex()]),
            "ipaddr": lambda args: self.done(self.addresses()),
            "router": self.cmd_router,
            "networkdiagnostic": self.cmd_diagnostic,
        }

    # command line

    def command(self, text):
        words = text.split()
        if words[0] == "version":
            # a host session starts with it: what an earlier session left unread is dropped
            self.board.flush_output()
        self.board.write(text + "\r\n")
        handler = self.handlers.get(words[0])
        if handler is None:
            return self.error(35, "InvalidCommand")
        handler(words[1:])

    def done(self, lines=()):
        self.board.write("".join(line + "\r\n" for line in lines) + "Done\r\n" + self.PROMPT)

    def error(self, code, name):
        self.board.write("Error %d: %s\r\n" % (code, name) + self.PROMPT)

    def invalid_args(self):
        self.error(7, "InvalidArgs")

    def invalid_state(self):
        self.error(13, "InvalidState")

    def cmd_panid(self, args):
        if not args:
            return self.done(["0x%04x" % self.panid])
        panid = parse_int(args[0], 0, 0xFFFF)
        if panid is None or len(args) > 1:
            return self.invalid_args()
        if self.started:
            return self.invalid_state()
        self.panid = panid
        self.done()

    def cmd_channel(self, args):
        if not args:
            return self.done([str(self.channel)])
        channel = parse_int(args[0], 11, 26)
        if channel is None or len(args) > 1:
            return self.invalid_args()
        if self.started:
            return self.invalid_state()
        self.channel = channel
        self.done()

    def cmd_ifconfig(self, args):
        if not args:
            return self.done(["up" if self.up else "down"])
        if args[0] not in ("up", "down") or len(args) > 1:
            return self.invalid_args()
        if args[0] == "down" and self.started:
            return self.invalid_state()
        self.up = args[0] == "up"
        self.done()

    def cmd_thread(self, args):
        if args not in (["start"], ["stop"]):
            return self.invalid_args()
        if args[0] == "start":
            if not self.up:
                return self.invalid_state()
            if not self.started:
                self.started = True
                self.role = "detached"
                self.attach_detached()
        elif self.started:
            self.leave()
        self.done()

    def cmd_routereligible(self, args):
        if not args:
            return self.done(["Enabled" if self.router_eligible else "Disabled"])
        if args not in (["enable"], ["disable"]):
            return self.invalid_args()
        self.router_eligible = args[0] == "enable"
        self.done()

    def cmd_router(self, args):
        if args != ["list"]:
            return self.invalid_args()
        routers = self.routers() if self.attached() else []
        self.done([" ".join(str(r.router_id) for r in routers)] if routers else [])

    def cmd_diagnostic(self, args):
        """networkdiagnostic get <routing locator address> <type>...: the answer of the device
        with that address in this board's network comes before "Done"; nobody answers otherwise."""
        if len(args) < 3 or args[0] != "get":
            return self.invalid_args()
        try:
            address = ipaddress.IPv6Address(args[1]).packed
            types = [int(t) for t in args[2:]]
        except ValueError:
            return self.invalid_args()
        target = None
        if self.attached() and address[:14] == self.MESH_PREFIX + bytes.fromhex("000000fffe00"):
            rloc16 = int.from_bytes(address[14:], "big")
            target = next((b for b in self.network() if b.rloc16() == rloc16), None)
        self.done(["DIAG_GET.rsp/ans: " + target.diagnostic(types).hex()] if target else [])

    # network

    def attached(self):
        return self.role in ("child", "router", "leader")

    def network(self):
        """The attached thread boards sharing this board's PAN id and channel."""
        return [b for b in self.air.radios if isinstance(b, OpenThread) and b.attached()
                and (b.panid, b.channel) == (self.panid, self.channel)]

    def routers(self):
        return sorted((b for b in self.network() if b.role != "child"), key=lambda b: b.router_id)

    def leader(self):
        return next(b for b in self.network() if b.role == "leader")

    def rloc16(self):
        if self.role == "child":
            return self.parent.router_id << 10 | self.child_id
        if self.attached():
            return self.router_id << 10
        return 0xFFFE

    def attach(self):
        """Joins the network of its PAN id and channel, or starts it when router-eligible."""
        routers = self.routers()
        if self.router_eligible:
            used = {r.router_id for r in routers}
            first = self.extaddr[-1] % self.ROUTER_IDS
            self.router_id = next(i % self.ROUTER_IDS for i in range(first, first + self.ROUTER_IDS)
                                  if i % self.ROUTER_IDS not in used)
            self.role = "router" if routers else "leader"
        elif routers:
            self.parent = min(routers, key=lambda r: len(r.children()))
            used = {c.child_id for c in self.parent.children()}
            self.child_id = next(i for i in range(1, self.MAX_CHILD_ID + 1) if i not in used)
            self.role = "child"

    def attach_detached(self):
        """Each started board that is detached tries to attach again."""
        for board in self.air.radios:
            if isinstance(board, OpenThread) and board.role == "detached":
                board.attach()

    def leave(self):
        network = self.network()
        was_leader = self.role == "leader"
        self.started = False
        self.role = "disabled"
        self.router_id = self.parent = self.child_id = None
        routers = [b for b in network if b.role != "child" and b is not self]
        if was_leader and routers:
            min(routers, key=lambda r: r.router_id).role = "leader"
        for board in network:
            if board.parent is self:
                board.role = "detached"
                board.parent = board.child_id = None
        self.attach_detached()

    def children(self):
        return [b for b in self.network() if b.parent is self]

    def addresses(self):
        """Routing locator (when attached), mesh-local and link-local addresses (interface up)."""
        if not self.up:
            return []
        iid = bytearray(self.extaddr)
        iid[0] ^= 0x02
        addresses = [self.MESH_PREFIX + hashlib.sha256(self.extaddr).digest()[:8],
                     bytes.fromhex("fe80000000000000") + bytes(iid)]
        if self.attached():
            addresses.insert(0, self.MESH_PREFIX + bytes.fromhex("000000fffe00")
                             + self.rloc16().to_bytes(2, "big"))
        # written as the OpenThread command line does: 8 groups, none left out
        return [":".join("%x" % int.from_bytes(a[i:i + 2], "big") for i in range(0, 16, 2))
                for a in addresses]

    def diagnostic(self, types):
        """Type-length-value list of the diagnostic values asked that this board has."""
        values = {self.TLV_EXT_MAC: self.extaddr,
                  self.TLV_ADDRESS16: self.rloc16().to_bytes(2, "big")}
        leader = self.leader()
        values[self.TLV_LEADER_DATA] = (hashlib.sha256(leader.extaddr).digest()[:4]
                                        + bytes([64, 0, 0, leader.router_id]))
        if self.role != "child":
            routers = self.routers()
            mask = sum(1 << (63 - r.router_id) for r in routers)
            values[self.TLV_ROUTE64] = (bytes([0]) + mask.to_bytes(8, "big") + bytes(
                self.ROUTE_TO_SELF if r is self else self.ROUTE_TO_NEIGHBOUR for r in routers))
            values[self.TLV_CHILD_TABLE] = b"".join(
                (self.CHILD_TIMEOUT << 11 | c.child_id).to_bytes(2, "big") + bytes([self.CHILD_MODE])
                for c in sorted(self.children(), key=lambda c: c.child_id))
        return b"".join(bytes([t, len(values[t])]) + values[t] for t in types if t in values)


# Opcodes of the commands the ble firmware handles, as the tool's command tables define them:
# EHciCmd gives OGF << 10 | OCF, EHalCmd, EGAPCmd and EGATTCmd give 0xFC00 | CGID << 7 | CID.
HCI_RESET = 0x0C03
HCI_READ_LOCAL_VERSION_INFORMATION = 0x1001
HCI_LE_RECEIVER_TEST = 0x201D
HCI_LE_TRANSMITTER_TEST = 0x201E
HCI_LE_TEST_END = 0x201F
HCI_LE_ENHANCED_RECEIVER_TEST = 0x2033
HCI_LE_ENHANCED_TRANSMITTER_TEST = 0x2034
ACI_HAL_SET_TX_POWER_LEVEL = 0xFC0F
ACI_HAL_LE_TX_TEST_PACKET_NUMBER = 0xFC14
ACI_HAL_TONE_START = 0xFC15
ACI_HAL_TONE_STOP = 0xFC16
ACI_HAL_READ_RAW_RSSI = 0xFC32
ACI_HAL_RX_START = 0xFC33
ACI_HAL_RX_STOP = 0xFC34
VS_HCI_C1_DEVICE_INFORMATION = 0xFD62
# Peer side: advertising, scanning, connections and the GATT client and server.
HCI_LE_SET_RANDOM_ADDRESS = 0x2005
HCI_LE_SET_ADVERTISING_DATA = 0x2008
HCI_LE_SET_ADVERTISE_ENABLE = 0x200A
ACI_HAL_WRITE_CONFIG_DATA = 0xFC0C
ACI_GAP_SET_NON_DISCOVERABLE = 0xFC81
ACI_GAP_SET_DISCOVERABLE = 0xFC83
ACI_GAP_INIT = 0xFC8A
ACI_GAP_SET_NON_CONNECTABLE = 0xFC8B
ACI_GAP_UPDATE_ADV_DATA = 0xFC8E
ACI_GAP_TERMINATE = 0xFC93
ACI_GAP_CREATE_CONNECTION = 0xFC9C
ACI_GAP_START_GENERAL_DISCOVERY_PROC = 0xFC9F
ACI_GAP_TERMINATE_GAP_PROC = 0xFCA4
ACI_GATT_UPDATE_CHAR_VALUE = 0xFD06
ACI_GATT_DISC_ALL_PRIMARY_SERVICES = 0xFD12
ACI_GATT_DISC_ALL_CHAR_OF_SERVICE = 0xFD15
ACI_GATT_DISC_ALL_CHAR_DESC = 0xFD17
ACI_GATT_READ_CHAR_VALUE = 0xFD18
ACI_GATT_WRITE_CHAR_VALUE = 0xFD1C
ACI_GATT_WRITE_WITHOUT_RESP = 0xFD23
ACI_GATT_CONFIRM_INDICATION = 0xFD25
# H4 indicator of a command packet -> indicator of its answer (EHCIPacketIndicator): HCI, second
# core ("C2") and first core ("C1") commands.
ANSWER_INDICATOR = {0x01: 0x04, 0x10: 0x11, 0x20: 0x21}
# Event codes and status codes (Bluetooth Core specification).
EVENT_COMMAND_COMPLETE, EVENT_COMMAND_STATUS = 0x0E, 0x0F
SUCCESS, COMMAND_DISALLOWED, INVALID_PARAMETERS = 0x00, 0x0C, 0x12
UNKNOWN_CONNECTION, CONNECTION_TIMEOUT, REMOTE_USER, LOCAL_HOST = 0x02, 0x08, 0x13, 0x16
INSUFFICIENT_RESOURCES = 0x64
# Events: Disconnection Complete, LE meta (sub-events 0x01 connection complete, 0x02 advertising
# report), vendor (ecode first: GAP procedure complete, then the GATT events).
EVENT_DISCONNECTION_COMPLETE, EVENT_LE_META, EVENT_VENDOR = 0x05, 0x3E, 0xFF
GAP_PROC_COMPLETE, GENERAL_DISCOVERY = 0x0407, 0x02
FIND_INFO_RESP, READ_BY_TYPE_RESP, READ_RESP, READ_BY_GROUP_TYPE_RESP = 0x0C04, 0x0C06, 0x0C07, 0x0C0A
INDICATION, NOTIFICATION, PROC_COMPLETE, ERROR_RESP, TX_POOL_AVAILABLE = (0x0C0E, 0x0C0F, 0x0C10,
                                                                         0x0C11, 0x0C16)
# Seconds a general discovery lasts, write-without-response buffers of a link and the seconds one
# of them takes to be sent (freed).
SCAN_TIME = 0.5
TX_POOL, TX_BUFFER_TIME = 4, 0.05
# Characteristic properties, and the attribute types of the GATT database.
READ, WRITE_NO_RESP, WRITE, NOTIFY, INDICATE = 0x02, 0x04, 0x08, 0x10, 0x20
PRIMARY_SERVICE, CHARACTERISTIC, CCCD = 0x2800, 0x2803, 0x2902


def uuid16(value):
    return struct.pack("<H", value)


def uuid128(text):
    """Wire bytes (least significant first) of a 128-bit UUID written most significant first."""
    return bytes.fromhex(text.replace("-", ""))[::-1]


def ota_uuid(number):
    return uuid128("0000FE%02X-8E22-4541-9D4C-21EDAE82ED19" % number)


# Services: (UUID, [(characteristic UUID, properties, value)]). Every board holds the GAP service
# (device name) and a generic service; a board run with the ota option also holds the OTA service
# with the reboot request characteristic, and its loader the OTA service with base address, end
# indication and raw data.
GAP_SERVICE = (uuid16(0x1800), [(uuid16(0x2A00), READ, b"")])
GENERIC_SERVICE = (uuid16(0xFF00), [(uuid16(0xFF01), READ | WRITE | NOTIFY | INDICATE, b"\x00")])
OTA_SERVICE_UUID = uuid128("0000FE20-CC7A-482A-984A-7F2ED5B3E58F")
OTA_APP_SERVICE = (OTA_SERVICE_UUID, [(ota_uuid(0x11), WRITE_NO_RESP | WRITE, b"")])
OTA_LOADER_SERVICE = (OTA_SERVICE_UUID, [(ota_uuid(0x22), WRITE, b""), (ota_uuid(0x23), INDICATE, b""),
                                         (ota_uuid(0x24), WRITE_NO_RESP, b"")])
# OTA exchanges: reboot request [0x01][base address][size]; base address [action][address], action
# 0x01 load CPU1, 0x02 load CPU2, 0x03 end of the image; the end indication gives the size and
# the CRC-32 of the image received.
REBOOT_TO_LOADER, LOAD_CPU1, LOAD_CPU2, LOAD_END = 0x01, 0x01, 0x02, 0x03


def ad(ad_type, data):
    """One advertising data structure."""
    return bytes([len(data) + 1, ad_type]) + data


def ad_structures(data):
    """The advertising data structures of data, as (type, structure) in order."""
    out, i = [], 0
    while i + 1 < len(data) and data[i]:
        out.append((data[i + 1], data[i:i + 1 + data[i]]))
        i += 1 + data[i]
    return out


def manufacturer(device_id, features=0):
    """Manufacturer data: version, device id and features (big-endian)."""
    return ad(0xFF, bytes([0x01, device_id]) + struct.pack(">I", features))


FLAGS = ad(0x01, b"\x06")
OTA_APP_ADV = FLAGS + ad(0x09, b"OTA_APP") + manufacturer(0x83, 0x2000)
OTA_LOADER_ADV = FLAGS + ad(0x09, b"OTA_LOADER") + manufacturer(0x86)
# RSSI a ble board reads when nothing transmits on its channel (dBm).
NOISE_FLOOR = -110


def ble_tx_power(pa_level):
    """Output power in dBm of a PA level: 0x00 .. 0x23 give -40 .. +6 dBm."""
    return round(-40 + min(pa_level, 0x23) * 46 / 0x23)


def ble_packet_interval(length, phy):
    """Seconds between two test packets of length payload bytes on phy (1 LE 1M, 2 LE 2M, 3 coded
    S=8, 4 coded S=2): the packet time rounded up, with 249 us of gap, to a multiple of 625 us."""
    duration = {1: 8 * (10 + length), 2: 4 * (11 + length),
                3: 400 + 64 * (5 + length), 4: 382 + 16 * (5 + length)}.get(phy, 8 * (10 + length))
    return -(-(duration + 249) // 625) * 625 / 1e6


def packets_between(start, interval, begin, end):
    """Packets that a transmitter started at start sends in [begin, end] (begin >= start)."""
    return max(0, int((end - start) / interval) - int((begin - start) / interval))


class Ble(Firmware):
    """BLE controller of the tool's ACI/HCI host interface. The host sends H4 command packets
    [indicator][opcode LSB][opcode MSB][length][parameters]; each one is answered with exactly one
    Command Complete (status, then the return parameters, little-endian) on the answer indicator
    of its command indicator. `handlers` maps the opcodes it handles to their methods; any other
    command gets a Command Complete with status 0x00 alone. Its version answer is that of a V3
    stack, followed by the device information. Tone, transmitter and receiver tests use the air:
    a receiver test counts the packets that another ble board sends on its channel and PHY while
    both run, a transmitter's count comes from the time it ran, and the RSSI is the power that the
    strongest other ble board puts on the channel received.

    Peer side: a board advertises (ACI_GAP_SET_DISCOVERABLE, ..._NON_CONNECTABLE, HCI advertise
    enable) with its address, advertising data and PA level; a board running a general discovery
    gets an advertising report of each board advertising, then the end of the procedure. A board
    connects to a board advertising connectable with the address asked (both get the LE
    Connection Complete), and runs the GATT client procedures on the other board's GATT database:
    discovery, read, write, write without response (TX_POOL buffers per link, status 0x64 when
    none is free, TX_POOL_AVAILABLE once one is), notifications and indications of the values its
    host updates, to the clients that wrote the configuration descriptor. A board run with the ota
    option advertises by itself as an application with the OTA reboot request; written, it
    reboots into its loader (the links drop, it advertises as the loader), which takes the base
    address and the raw data of an image, indicates the end, and on the confirmation reboots into
    the application."""

    PACKETS = True
    # HCI version 0x0B with revision 0x0000 is read as a stack newer than 0x00090018: V3.
    LOCAL_VERSION = struct.pack("<BHBHH", 0x0B, 0x0000, 0x0B, 0x0030, 0x0100)

    def __init__(self, board, air):
        super().__init__(board, air)
        self.pending = b""
        self.indicator = 0x04
        self.tx = None
        self.handlers = {
            HCI_RESET: self.reset,
            HCI_READ_LOCAL_VERSION_INFORMATION: lambda params: self.complete(self.LOCAL_VERSION),
            VS_HCI_C1_DEVICE_INFORMATION: lambda params: self.complete(self.device_information()),
            ACI_HAL_SET_TX_POWER_LEVEL: self.set_tx_power_level,
            ACI_HAL_TONE_START: self.tone_start,
            ACI_HAL_TONE_STOP: self.tone_stop,
            HCI_LE_TRANSMITTER_TEST: self.transmitter_test,
            HCI_LE_ENHANCED_TRANSMITTER_TEST: self.transmitter_test,
            HCI_LE_RECEIVER_TEST: self.receiver_test,
            HCI_LE_ENHANCED_RECEIVER_TEST: self.receiver_test,
            HCI_LE_TEST_END: self.test_end,
            ACI_HAL_LE_TX_TEST_PACKET_NUMBER:
                lambda params: self.complete(struct.pack("<I", self.tx_packets)),
            ACI_HAL_READ_RAW_RSSI: self.read_rssi,
            ACI_HAL_RX_START: self.rx_start,
            ACI_HAL_RX_STOP: self.rx_stop,
            ACI_HAL_WRITE_CONFIG_DATA: self.write_config_data,
            HCI_LE_SET_RANDOM_ADDRESS: self.set_random_address,
            ACI_GAP_INIT: lambda params: self.complete(struct.pack("<HHH", 0x0001, 0x0002, 0x0000)),
            ACI_GATT_UPDATE_CHAR_VALUE: self.update_char_value,
            ACI_GAP_SET_DISCOVERABLE: self.set_discoverable,
            ACI_GAP_SET_NON_CONNECTABLE: self.set_non_connectable,
            ACI_GAP_SET_NON_DISCOVERABLE: lambda params: self.advertise(False),
            ACI_GAP_UPDATE_ADV_DATA: lambda params: self.set_adv_data(params[1:1 + params[0]], True),
            HCI_LE_SET_ADVERTISING_DATA: lambda params: self.set_adv_data(params[1:1 + params[0]], False),
            HCI_LE_SET_ADVERTISE_ENABLE: lambda params: self.advertise(bool(params[:1] == b"\x01")),
            ACI_GAP_START_GENERAL_DISCOVERY_PROC: self.start_discovery,
            ACI_GAP_TERMINATE_GAP_PROC: self.terminate_gap_proc,
            ACI_GAP_CREATE_CONNECTION: self.create_connection,
            ACI_GAP_TERMINATE: self.terminate,
            ACI_GATT_DISC_ALL_PRIMARY_SERVICES: self.client(self.disc_services),
            ACI_GATT_DISC_ALL_CHAR_OF_SERVICE: self.client(self.disc_characteristics),
            ACI_GATT_DISC_ALL_CHAR_DESC: self.client(self.disc_descriptors),
            ACI_GATT_READ_CHAR_VALUE: self.client(self.read_value),
            ACI_GATT_WRITE_CHAR_VALUE: self.client(self.write_value),
            ACI_GATT_WRITE_WITHOUT_RESP: self.write_without_response,
            ACI_GATT_CONFIRM_INDICATION: self.confirm_indication,
        }
        self.public = hashlib.sha1(board.link.encode()).digest()[:6]
        self.ota = "ota" in board.options
        self.links = {}
        self.reset(b"", answer=False)

    def receive(self, data):
        self.pending += data
        while self.pending:
            if self.pending[0] not in ANSWER_INDICATOR:
                self.pending = self.pending[1:]
                continue
            if len(self.pending) < 4 or len(self.pending) < 4 + self.pending[3]:
                return
            size = 4 + self.pending[3]
            packet, self.pending = self.pending[:size], self.pending[size:]
            self.indicator = ANSWER_INDICATOR[packet[0]]
            self.opcode = packet[1] | packet[2] << 8
            self.handlers.get(self.opcode, lambda params: self.complete())(packet[4:])

    def event(self, code, payload, indicator=0x04):
        self.board.write((bytes([indicator, code, len(payload)]) + payload).decode("latin-1"))

    def complete(self, returns=b"", status=SUCCESS):
        """Command Complete of the command being handled."""
        self.event(EVENT_COMMAND_COMPLETE, struct.pack("<BHB", 1, self.opcode, status) + returns,
                   self.indicator)

    def command_status(self, status=SUCCESS):
        """Command Status of the command being handled (for the procedures that go on after it)."""
        self.event(EVENT_COMMAND_STATUS, struct.pack("<BBH", status, 1, self.opcode), self.indicator)

    def reset(self, params, answer=True):
        if self.tx:
            self.end_transmitter_test()
        self.pa_level = 0x1F
        self.tone = None
        self.tx = None  # running transmitter test: channel, phy, power (dBm), interval, start
        self.tx_packets = 0  # packets sent by the last transmitter test
        self.rx = None  # running receiver test: channel, phy, start, packets heard
        self.rx_channel = 0  # channel the RSSI is read on
        for handle in list(self.links):
            self.disconnect(handle, CONNECTION_TIMEOUT)
        self.random = self.public
        self.next_handle = 0x0801
        self.scan = None  # running general discovery
        self.upload = None  # image the loader receives: target, base address, data
        self.reboot(False)
        if answer:
            self.complete()

    def device_information(self):
        """Device information of the first core: revision and code of the device, package, type,
        company, unique id, then the safe boot, RSS and wireless firmware versions (major, minor,
        sub-version, branch and build in one word), memory sizes, stack information (stack type
        0x01: BLE standard) and the application version."""
        def version(major, minor, sub):
            return major << 24 | minor << 16 | sub << 8
        return struct.pack("<HHBBII12sIIIIIIII", 0x2001, 0x0495, 0x0A, 0x01, 0, 0, bytes(12),
                           version(1, 1, 0), version(1, 2, 0), 0, version(1, 17, 0), 0, 0x01, 0,
                           version(1, 17, 0))

    def set_tx_power_level(self, params):
        if len(params) < 2:
            return self.complete(status=INVALID_PARAMETERS)
        self.pa_level = params[1]
        self.complete()

    def tone_start(self, params):
        if not params or params[0] > 39 or self.tx or self.rx:
            return self.complete(status=INVALID_PARAMETERS if not params or params[0] > 39
                                 else COMMAND_DISALLOWED)
        self.tone = params[0]
        self.complete()

    def tone_stop(self, params):
        self.tone = None
        self.complete()

    def transmitter_test(self, params):
        """[channel][length][payload] and, for the enhanced test, [phy]."""
        if len(params) < 3 or params[0] > 39:
            return self.complete(status=INVALID_PARAMETERS)
        if self.tx or self.rx or self.tone is not None:
            return self.complete(status=COMMAND_DISALLOWED)
        phy = params[3] if len(params) > 3 else 1
        self.tx = {"channel": params[0], "phy": phy, "power": ble_tx_power(self.pa_level),
                   "start": time.monotonic(), "interval": ble_packet_interval(params[1], phy)}
        self.complete()

    def receiver_test(self, params):
        """[channel] and, for the enhanced test, [phy][modulation index]."""
        if not params or params[0] > 39:
            return self.complete(status=INVALID_PARAMETERS)
        if self.tx or self.rx or self.tone is not None:
            return self.complete(status=COMMAND_DISALLOWED)
        phy = params[1] if len(params) > 1 else 1
        self.rx = {"channel": params[0], "phy": phy, "start": time.monotonic(), "packets": 0}
        self.rx_channel = params[0]
        self.complete()

    def test_end(self, params):
        """Number_Of_Packets: the packets received by a receiver test, 0 for a transmitter test."""
        if self.tx:
            self.tx_packets = self.end_transmitter_test()
            return self.complete(struct.pack("<H", 0))
        if self.rx:
            now = time.monotonic()
            packets = self.rx["packets"]
            for other in self.others():
                if other.tx and self.hears(other.tx):
                    packets += packets_between(other.tx["start"], other.tx["interval"],
                                               max(self.rx["start"], other.tx["start"]), now)
            self.rx = None
            return self.complete(struct.pack("<H", packets & 0xFFFF))
        self.complete(struct.pack("<H", 0), COMMAND_DISALLOWED)

    def end_transmitter_test(self):
        """Stops the transmitter test; the receivers that heard it count its packets. Returns the
        packets it sent."""
        tx, now = self.tx, time.monotonic()
        self.tx = None
        for other in self.others():
            if other.rx and other.hears(tx):
                other.rx["packets"] += packets_between(tx["start"], tx["interval"],
                                                       max(other.rx["start"], tx["start"]), now)
        return packets_between(tx["start"], tx["interval"], tx["start"], now)

    def others(self):
        return [radio for radio in self.air.radios if isinstance(radio, Ble) and radio is not self]

    def hears(self, tx):
        """True when the running receiver test gets the packets of the transmitter test tx."""
        return (tx["channel"] == self.rx["channel"] and tx["phy"] == self.rx["phy"]
                and tx["power"] - PATH_LOSS >= SENSITIVITY)

    def emission(self):
        """(channel, dBm) of what this board transmits now, or None."""
        if self.tone is not None:
            return (self.tone, ble_tx_power(self.pa_level))
        if self.tx:
            return (self.tx["channel"], self.tx["power"])
        return None

    def read_rssi(self, params):
        """RSSI_Value (3 bytes): the received power in dBm, a signed number."""
        channel = self.rx["channel"] if self.rx else self.rx_channel
        powers = [int(e[1] - PATH_LOSS) for e in (o.emission() for o in self.others())
                  if e is not None and e[0] == channel]
        rssi = max(powers) if powers else NOISE_FLOOR
        self.complete((rssi & 0xFFFFFF).to_bytes(3, "little"))

    def rx_start(self, params):
        if not params or params[0] > 39:
            return self.complete(status=INVALID_PARAMETERS)
        self.rx_channel = params[0]
        self.complete()

    def rx_stop(self, params):
        self.complete()

    # Peer side: advertising and scanning.

    def write_config_data(self, params):
        """Offset 0x00: the public address."""
        if params[:2] == b"\x00\x06" and len(params) >= 8:
            self.public = params[2:8]
        self.complete()

    def set_random_address(self, params):
        self.random = params[:6]
        self.complete()

    def address(self):
        return self.random if self.own_type == 1 else self.public

    def set_discoverable(self, params):
        """Event type, interval min, max, own address type, filter policy, local name (length,
        AD structure), service UUID list (length, AD structure), connection interval min, max."""
        kind, _, _, own_type, _, name_length = struct.unpack_from("<BHHBBB", params)
        name = params[8:8 + name_length]
        uuid_length = params[8 + name_length]
        uuids = params[9 + name_length:9 + name_length + uuid_length]
        self.adv_data = FLAGS + b"".join(bytes([len(f)]) + f for f in (name, uuids) if f)
        self.adv_type, self.own_type = kind, own_type
        self.advertise(True)

    def set_non_connectable(self, params):
        """Event type, own address type: advertising that no board connects to."""
        self.adv_type, self.own_type = params[0], params[1]
        self.adv_data = b""
        self.advertise(True)

    def set_adv_data(self, data, update):
        """Update: each structure given replaces the one of its type; else the data replaces all."""
        if update:
            types = [t for t, _ in ad_structures(data)]
            data = b"".join(f for t, f in ad_structures(self.adv_data) if t not in types) + data
        self.adv_data = bytes(data)
        self.complete()

    def advertise(self, on, answer=True):
        self.advertising = on
        if answer:
            self.complete()
        if on:
            for other in self.others():
                if other.scan:
                    other.report(self)

    def start_discovery(self, params):
        self.command_status()
        self.scan = scan = object()
        for other in self.others():
            if other.advertising:
                self.report(other)
        self.board.loop.call_later(SCAN_TIME, lambda: self.end_discovery(scan))

    def report(self, other):
        rssi = ble_tx_power(other.pa_level) - int(PATH_LOSS)
        self.event(EVENT_LE_META, struct.pack("<BBBB6sB", 0x02, 1, other.adv_type, other.own_type,
                                              other.address(), len(other.adv_data))
                   + other.adv_data + struct.pack("<b", rssi))

    def end_discovery(self, scan):
        if self.scan is scan:
            self.scan = None
            self.vendor(GAP_PROC_COMPLETE, bytes([GENERAL_DISCOVERY, SUCCESS, 0]))

    def terminate_gap_proc(self, params):
        if not self.scan:
            return self.complete(status=COMMAND_DISALLOWED)
        self.complete()
        self.end_discovery(self.scan)

    def vendor(self, ecode, payload):
        self.event(EVENT_VENDOR, struct.pack("<H", ecode) + payload)

    # Connections.

    def create_connection(self, params):
        """Peer address type and address at 4; the board advertising connectable with that
        address is connected (until one does, the creation stays pending)."""
        self.command_status()
        for other in self.others():
            if other.advertising and other.adv_type in (0x00, 0x01) and other.address() == params[5:11]:
                mine, theirs = self.new_handle(), other.new_handle()
                self.links[mine] = {"peer": other, "handle": theirs, "pool": TX_POOL, "waiting": False}
                other.links[theirs] = {"peer": self, "handle": mine, "pool": TX_POOL, "waiting": False}
                for board, handle, role, peer in ((self, mine, 0, other), (other, theirs, 1, self)):
                    board.event(EVENT_LE_META, struct.pack("<BBHBB6sHHHB", 0x01, SUCCESS, handle, role,
                                                           peer.own_type, peer.address(), 0x28, 0, 0x64, 0))
                return

    def new_handle(self):
        self.next_handle += 1
        return self.next_handle - 1

    def terminate(self, params):
        handle, reason = struct.unpack_from("<HB", params)
        if handle not in self.links:
            return self.command_status(UNKNOWN_CONNECTION)
        self.command_status()
        self.disconnect(handle, reason)

    def disconnect(self, handle, reason):
        """Drops the link: this board gets "local host terminated", the other board the reason."""
        link = self.links.pop(handle)
        self.event(EVENT_DISCONNECTION_COMPLETE, struct.pack("<BHB", SUCCESS, handle, LOCAL_HOST))
        peer = link["peer"]
        if peer.links.pop(link["handle"], None):
            peer.event(EVENT_DISCONNECTION_COMPLETE, struct.pack("<BHB", SUCCESS, link["handle"], reason))
            peer.unsubscribe()
        self.unsubscribe()

    def unsubscribe(self):
        """Without link, no client stays subscribed (the configuration descriptors go back to 0)."""
        if not self.links:
            for attr in self.attrs.values():
                if attr[0] == uuid16(CCCD):
                    attr[1][:] = bytes(2)

    # GATT database (server side).

    def build_database(self, services):
        """attrs: handle -> [type, value, properties]; groups: (start, end, UUID) per service."""
        self.attrs, self.groups, handle = {}, [], 1
        for uuid, characteristics in services:
            start = handle
            self.attrs[handle] = [uuid16(PRIMARY_SERVICE), bytearray(uuid), READ]
            handle += 1
            for char_uuid, props, value in characteristics:
                self.attrs[handle] = [uuid16(CHARACTERISTIC),
                                      bytearray(struct.pack("<BH", props, handle + 1) + char_uuid), READ]
                self.attrs[handle + 1] = [char_uuid, bytearray(value), props]
                handle += 2
                if props & (NOTIFY | INDICATE):
                    self.attrs[handle] = [uuid16(CCCD), bytearray(2), READ | WRITE]
                    handle += 1
            self.groups.append((start, handle - 1, uuid))

    def reboot(self, loader):
        """Runs the application or (ota option) its loader: database, advertising; links drop."""
        self.loader = loader
        services = [GAP_SERVICE] + ([OTA_LOADER_SERVICE] if loader else
                                    [GENERIC_SERVICE] + ([OTA_APP_SERVICE] if self.ota else []))
        self.build_database(services)
        self.adv_type, self.own_type = 0x00, 0
        self.adv_data = OTA_LOADER_ADV if loader else OTA_APP_ADV if self.ota else b""
        self.advertise(self.ota, answer=False)
        for handle in list(self.links):
            self.disconnect(handle, CONNECTION_TIMEOUT)

    def update_char_value(self, params):
        """Service handle, characteristic handle, offset, length, value: the value is updated,
        then notified or indicated to the clients subscribed."""
        _, char_handle, offset, length = struct.unpack_from("<HHBB", params)
        attr = self.attrs.get(char_handle + 1)
        if attr is None:
            return self.complete(status=INVALID_PARAMETERS)
        attr[1][offset:] = params[6:6 + length]
        self.complete()
        self.send_value(char_handle + 1)

    def send_value(self, handle):
        cccd = self.attrs.get(handle + 1)
        if cccd is None or cccd[0] != uuid16(CCCD):
            return
        value = bytes(self.attrs[handle][1])
        for ecode, bit in ((NOTIFICATION, 1), (INDICATION, 2)):
            if cccd[1][0] & bit:
                for link in self.links.values():
                    link["peer"].vendor(ecode, struct.pack("<HHB", link["handle"], handle, len(value)) + value)

    def written(self, handle, value):
        """A client wrote value to the attribute: the OTA characteristics act on it."""
        self.attrs[handle][1][:] = value
        uuid = self.attrs[handle][0]
        if uuid == ota_uuid(0x11) and value[:1] == bytes([REBOOT_TO_LOADER]):
            self.board.loop.call_later(0.01, lambda: self.reboot(True))
        elif uuid == ota_uuid(0x22) and value[:1] in (bytes([LOAD_CPU1]), bytes([LOAD_CPU2])):
            self.upload = {"target": value[0], "base": struct.unpack_from("<I", value, 1)[0], "data": bytearray()}
        elif uuid == ota_uuid(0x24) and self.upload:
            self.upload["data"] += value
        elif uuid == ota_uuid(0x22) and value[:1] == bytes([LOAD_END]) and self.upload:
            data = self.upload["data"]
            sys.stderr.write("board %s: CPU%d image of %d bytes at 0x%08X\n" % (
                self.board.link, self.upload["target"], len(data), self.upload["base"]))
            self.upload["ended"] = True
            end = next(h for h, attr in self.attrs.items() if attr[0] == ota_uuid(0x23))
            self.attrs[end][1][:] = struct.pack("<II", len(data), zlib.crc32(data))
            # indicated once the write is answered
            self.board.loop.call_later(0.001, lambda: self.send_value(end))

    def confirmed(self):
        """A client confirmed an indication: a loader that got its image runs it."""
        if self.loader and self.upload and self.upload.get("ended"):
            self.upload = None
            self.board.loop.call_later(0.01, lambda: self.reboot(False))

    # GATT client procedures, run on the other board's database.

    def client(self, procedure):
        """A procedure on the link of the connection handle that starts its parameters: Command
        Status, its events, then GATT Procedure Complete."""
        def run(params):
            handle = struct.unpack_from("<H", params)[0]
            link = self.links.get(handle)
            if link is None:
                return self.command_status(UNKNOWN_CONNECTION)
            self.command_status()
            error = procedure(handle, link["peer"], params[2:])
            self.vendor(PROC_COMPLETE, struct.pack("<HB", handle, error or SUCCESS))
        return run

    def send_list(self, ecode, handle, entries):
        """Entries (key, bytes): consecutive entries of one key (size or format) share an event."""
        events = []
        for key, data in entries:
            if events and events[-1][0] == key and len(events[-1][1]) + len(data) <= 110:
                events[-1][1] += data
            else:
                events.append([key, bytearray(data)])
        for key, data in events:
            self.vendor(ecode, struct.pack("<HBB", handle, key, len(data)) + data)

    def disc_services(self, handle, server, params):
        self.send_list(READ_BY_GROUP_TYPE_RESP, handle, [
            (4 + len(uuid), struct.pack("<HH", start, end) + uuid) for start, end, uuid in server.groups])

    def disc_characteristics(self, handle, server, params):
        start, end = struct.unpack_from("<HH", params)
        self.send_list(READ_BY_TYPE_RESP, handle, [
            (2 + len(attr[1]), struct.pack("<H", h) + attr[1]) for h, attr in sorted(server.attrs.items())
            if start <= h <= end and attr[0] == uuid16(CHARACTERISTIC)])

    def disc_descriptors(self, handle, server, params):
        start, end = struct.unpack_from("<HH", params)
        self.send_list(FIND_INFO_RESP, handle, [
            (1 if len(attr[0]) == 2 else 2, struct.pack("<H", h) + attr[0])
            for h, attr in sorted(server.attrs.items()) if start <= h <= end])

    def error_response(self, handle, request, attribute, error):
        self.vendor(ERROR_RESP, struct.pack("<HBHB", handle, request, attribute, error))
        return error

    def read_value(self, handle, server, params):
        attribute = struct.unpack_from("<H", params)[0]
        attr = server.attrs.get(attribute)
        if attr is None or not attr[2] & READ:
            return self.error_response(handle, 0x0A, attribute, 0x01 if attr is None else 0x02)
        self.vendor(READ_RESP, struct.pack("<HB", handle, len(attr[1])) + attr[1])

    def write_value(self, handle, server, params):
        attribute, length = struct.unpack_from("<HB", params)
        attr = server.attrs.get(attribute)
        if attr is None or not attr[2] & WRITE:
            return self.error_response(handle, 0x12, attribute, 0x01 if attr is None else 0x03)
        server.written(attribute, params[3:3 + length])

    def write_without_response(self, params):
        """Command Complete; 0x64 while the link has no free buffer (TX_POOL_AVAILABLE follows)."""
        handle, attribute, length = struct.unpack_from("<HHB", params)
        link = self.links.get(handle)
        if link is None:
            return self.complete(status=UNKNOWN_CONNECTION)
        if not link["pool"]:
            link["waiting"] = True
            return self.complete(status=INSUFFICIENT_RESOURCES)
        link["pool"] -= 1
        self.board.loop.call_later(TX_BUFFER_TIME, lambda: self.buffer_sent(handle, link))
        self.complete()
        attr = link["peer"].attrs.get(attribute)
        if attr is not None and attr[2] & WRITE_NO_RESP:
            link["peer"].written(attribute, params[5:5 + length])

    def buffer_sent(self, handle, link):
        link["pool"] += 1
        if link["waiting"] and self.links.get(handle) is link:
            link["waiting"] = False
            self.vendor(TX_POOL_AVAILABLE, struct.pack("<HH", handle, link["pool"]))

    def confirm_indication(self, params):
        link = self.links.get(struct.unpack_from("<H", params)[0])
        self.complete(status=SUCCESS if link else UNKNOWN_CONNECTION)
        if link:
            link["peer"].confirmed()


def parse_int(text, low, high):
    """Decimal or 0x-hexadecimal integer within [low, high], or None."""
    try:
        value = int(text, 0)
    except ValueError:
        return None
    return value if low <= value <= high else None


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


FIRMWARES = {"802154": Rf802154, "thread": OpenThread, "ble": Ble, "sniffer": Sniffer}


def main(argv):
    specs = [arg.split(":", 1) for arg in argv]
    if not specs or any(len(s) != 2 or s[0].split(",")[0] not in FIRMWARES for s in specs):
        sys.stderr.write("usage: board.py FIRMWARE[,OPTION]:PATH ...  (firmwares: %s; option of "
                         "ble: ota)\n" % ", ".join(FIRMWARES))
        return 2
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    signal.signal(signal.SIGINT, lambda *a: sys.exit(0))
    loop = Loop()
    air = Air()
    boards = []
    try:
        for firmware, link in specs:
            name, *options = firmware.split(",")
            boards.append(Board(link, FIRMWARES[name], air, loop, options))
        print("ready " + " ".join(b.link for b in boards), flush=True)
        loop.run()
    finally:
        for board in boards:
            board.remove_link()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
