/*
 * Maps the operation name on a parsed strace-style line to a SysCall built from that line's
 * fields. The static parse first turns resumed events, whose op begins with "<... ", into
 * SysCallHelper.NOOP. Otherwise it scans the constants for the one whose opname equals op exactly,
 * and hands the line to that constant's own parse. Nine names (open, close, read, stat, write,
 * lseek, times, ftruncate, ioctl) go to their factory classes. Every other listed name returns the
 * shared NOOP, and a name that matches no constant gives null. The enum holds no mutable state, so
 * calls need no particular order.
 */
package eu.telvatra.cactos.straceparser;

import eu.telvatra.cactos.straceparser.syscalls.Close;
import eu.telvatra.cactos.straceparser.syscalls.FTruncate;
import eu.telvatra.cactos.straceparser.syscalls.Ioctl;
import eu.telvatra.cactos.straceparser.syscalls.Lseek;
import eu.telvatra.cactos.straceparser.syscalls.Open;
import eu.telvatra.cactos.straceparser.syscalls.Read;
import eu.telvatra.cactos.straceparser.syscalls.Stat;
import eu.telvatra.cactos.straceparser.syscalls.SysCall;
import eu.telvatra.cactos.straceparser.syscalls.SysCallHelper;
import eu.telvatra.cactos.straceparser.syscalls.Times;
import eu.telvatra.cactos.straceparser.syscalls.Write;

/**
 * Each constant pairs an exact name text with its own parse body. The static lookup compares only
 * opname, so the Java constant name (for example RECEIVE for "recvfrom") matters only to code that
 * refers to the constant directly.
 */
public enum TraceOperation {

    /**
     * The names from here down to OPEN are recognised but produce NOOP without reading any field.
     * A known but ignored name therefore never comes back as null.
     */
    SCHED_SETAFFINITY("sched_setaffinity") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SCHED_GETAFFINITY("sched_getaffinity") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SET_TID_ADDRESS("set_tid_address") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SOCKET("socket") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETDENTS("getdents") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    CONNECT("connect") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    LISTEN("listen") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    READLINK("readlink") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SOCKET_PAIR("socketpair") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GET_SOCKNAME("getsockname") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GET_SOCKETOPT("getsockopt") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SET_SOCKETOPT("setsockopt") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    BIND("bind") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    /**
     * The match text is the kernel name "recvfrom", not the constant name. A trace line must carry
     * that exact text to land here, and "recv" or "receive" would give null.
     */
    RECEIVE("recvfrom") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    RECEIVE_MSG("recvmsg") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SENDTO("sendto") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    POLL("poll") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    FUTEX("futex") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    /**
     * Open receives all five fields, including remainder, the text after the return value.
     * Whatever Open.create reads from it is decided in that class, not here.
     */
    OPEN("open") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Open.create(pid, timestamp, params, retval, remainder);
        }
    },
    /**
     * Close also gets remainder. Each constant picks which fields its factory sees, so the
     * argument lists differ from name to name.
     */
    CLOSE("close") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Close.create(pid, timestamp, params, retval, remainder);
        }
    },
    /**
     * Read is built from four fields only, and remainder is dropped at this point. Example: op
     * "read" reaches Read.create(pid, timestamp, params, retval), and any text after the return
     * value on that line is lost.
     */
    READ("read") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Read.create(pid, timestamp, params, retval);
        }
    },
    /**
     * Only the name "stat" reaches Stat.create. The related names fstat and newfstatat further
     * down are separate constants that return NOOP.
     */
    STAT("stat") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Stat.create(pid, timestamp, params, retval, remainder);
        }
    },
    /**
     * Write, like Read and Lseek, is called without remainder, so those three factories see only
     * pid, timestamp, params and retval.
     */
    WRITE("write") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Write.create(pid, timestamp, params, retval);
        }
    },
    LSEEK("lseek") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Lseek.create(pid, timestamp, params, retval);
        }
    },
    /**
     * Times is passed remainder as well as the other four fields.
     */
    TIMES("times") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Times.create(pid, timestamp, params, retval, remainder);
        }
    },
    /**
     * FTruncate gets all five fields, the same as Open, Close, Stat, Times and Ioctl.
     */
    FTRUNCATE("ftruncate") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return FTruncate.create(pid, timestamp, params, retval, remainder);
        }
    },
    IOCTL("ioctl") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return Ioctl.create(pid, timestamp, params, retval, remainder);
        }
    },
    /**
     * fstat returns NOOP while stat is parsed. Because names are matched exactly and separately,
     * changing one constant's body never affects the other.
     */
    FSTAT("fstat") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETCWD("getcwd") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    CHDIR("chdir") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    RT_SIGACTION("rt_sigaction") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    /**
     * Process creation, exec, memory mapping and signal-mask names from here on also return NOOP.
     * Their params and retval are never examined, so a malformed field on such a line goes
     * unnoticed.
     */
    CLONE("clone") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    SET_ROBUST_LIST("set_robust_list") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    EXECVE("execve") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    BRK("brk") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    MMAP("mmap") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    MUNMAP("munmap") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    ACCESS("access") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    MPROTECT("mprotect") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    ARCH_PRCTL("arch_prctl") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    RT_SIGPROCMASK("rt_sigprocmask") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    /**
     * The id getters each need their own constant, because matching is by whole-string equality
     * and no prefix or family lookup exists.
     */
    GETUID("getuid") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETGID("getgid") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETEUID("geteuid") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETEGID("getegid") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    UNAME("uname") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETPID("getpid") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETPPID("getppid") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETPGRP("getpgrp") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    GETRLIMIT("getrlimit") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    FCNTL("fcntl") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    DUP2("dup2") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    EXIT_GROUP("exit_group") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    /**
     * unlink and unlinkat are distinct texts. Under exact matching each needs its own constant, as
     * do newfstatat, pipe and statfs below.
     */
    UNLINK("unlink") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    UNLINKAT("unlinkat") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    WAIT4("wait4") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    RT_SIGRETURN("rt_sigreturn") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    NEW_FSTATAT("newfstatat") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    PIPE("pipe") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    },
    /**
     * Last constant. A name missing from this list falls through the static lookup to null, so
     * recognising a new call means adding a constant with its exact text.
     */
    STAT_FS("statfs") {

        @Override
        SysCall parse(final String pid, final String timestamp, final String params, final String retval,
                final String remainder) {
            return SysCallHelper.NOOP;
        }
    };

    /**
     * The exact text a line's operation field must equal for this constant to be chosen. It is
     * compared with equals, so case and surrounding spaces must match.
     */
    private final String opname;

    /**
     * Enum constructors are implicitly private. The names passed in are all different, so at most
     * one constant can match any op.
     */
    private TraceOperation(final String name) {
        opname = name;
    }

    /**
     * This default throws UnsupportedOperationException carrying opname. Every listed constant
     * overrides it, so it runs only for a constant that supplies no body of its own. It is
     * package-private, so callers outside the package go through the static parse.
     */
    SysCall parse(final String pid, final String timestamp, final String params, final String retval,
            final String remainder) {
        throw new UnsupportedOperationException(opname);
    }

    /**
     * Public entry point with three kinds of result. It returns NOOP for resumed events and for
     * recognised but ignored names, a factory result for parsed names, and null when op matches
     * nothing. Callers must therefore test for null apart from NOOP. Example: op "openat" does not
     * equal "open" and yields null. A null op throws NullPointerException at startsWith.
     */
    public static SysCall parse(final String pid, final String timestamp, final String op, final String params,
            final String retval, final String remainder) {
        // This check runs before the name lookup because a resumed line's op starts with the "<...
        // " marker rather than a bare name. Such an op could never equal any opname, so without
        // this check it would come back null instead of NOOP.
        if (op.startsWith("<... ")) {
            // ignore resumed events
            continueEarlierEvent();
            return SysCallHelper.NOOP;
        }

        // values() returns a fresh copy of the constant array on each call, and the scan is
        // linear. Lookup cost therefore grows with the number of constants. Declaration order
        // decides nothing, since no two opnames are equal.
        for (final TraceOperation to : values()) {
            if (to.opname.equals(op)) {
                // Dispatches to the matching constant's override. params, retval and remainder
                // pass through unchanged and unchecked, so any validation happens in the factory
                // classes.
                return to.parse(pid, timestamp, params, retval, remainder);
            }
        }

        // Reached only when no opname equals op. This null is the one way an unknown name is
        // signalled, unlike the NOOP used for resumed and ignored names.
        return null;
    }

    /**
     * Called only for resumed events, just before parse returns NOOP. Its body is empty, so
     * nothing links a resumed line to the earlier unfinished call it continues.
     */
    private static void continueEarlierEvent() {

    }
}
